#!/usr/bin/env python3
"""Stand-in for the TIPS app's server ("SAN"), which can't be had here.

It answers the form POSTs of rutinas_comunicacion (accion, version, id and the call's fields, latin-1)
with the XML replies the app parses, doing the work on its own SQLite data loaded from seed.sql.
Usage: python3 stubs/server/tips_server.py PORT [DBFILE]
Listens on 127.0.0.1:PORT (0 picks a free port; the first line printed names it). The db is made
fresh from the seed at start, in memory or in DBFILE.
"""
import datetime
import os
import re
import sqlite3
import sys
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.sql')
PRICES = ['precio', 'precio2', 'precio3', 'precio4', 'precio5']
RUPS = ['rup_p1', 'rup_p2', 'rup_p3', 'rup_p4', 'rup_p5']

# Booleans go out as True/False (promos.act etc. are compared with 'True' on the phone).
sqlite3.register_converter('BOOLEAN', lambda b: 'True' if int(b) else 'False')


class Rechazo(Exception):
    """A request the server refuses; its text is the reply's mensaje (resultado 1)."""


def like(pattern, value):
    # SQL Server's default collation compares case- and accent-blind, while SQLite's LIKE only folds
    # ASCII, so "Upper(Nombre) like '%peña%'" would miss "Peña". This LIKE folds every letter.
    if pattern is None or value is None:
        return None
    rx = ''.join('.*' if c == '%' else '.' if c == '_' else re.escape(c) for c in pattern)
    return re.fullmatch(rx, str(value), re.IGNORECASE | re.DOTALL) is not None


def text(v, attr=False):
    """A value as XML text written by hand: the app turns every '&' into a space before parsing and
    reads text nodes only, so no entities or CDATA; '&', '<' and control characters become spaces."""
    if v is None:
        return ''
    if isinstance(v, float):
        v = ('%.6f' % v).rstrip('0').rstrip('.')
        v = '0' if v == '-0' else v
    s = re.sub(r'[&<\x00-\x08\x0b\x0c\x0e-\x1f]', ' ', str(v))
    return s.replace('"', "'") if attr else s


def tag(name):
    t = re.sub(r'[^A-Za-z0-9_.-]', '_', name)
    return t if re.match(r'[A-Za-z_]', t) else '_' + t


def registro(pairs, raw=''):
    return '<Registro>' + ''.join('<%s>%s</%s>' % (k, text(v), k) for k, v in pairs) + raw + '</Registro>'


def reply(resultado, mensaje='', codigo='', descripcion='', extra=(), raw=''):
    head = [('resultado', resultado), ('codigo', codigo), ('descripcion', descripcion), ('mensaje', mensaje)]
    return '<Respuesta>%s</Respuesta>' % registro(head + list(extra), raw)


def now():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def num(s, default=0.0):
    try:
        return float(str(s).strip().replace(',', '.'))
    except ValueError:
        return default


# ---------------------------------------------------------------- items, stores
def resolve(db, code):
    """Item row, multiple and unit for a code typed on the phone: the item's own code (multiple 1) or an
    alternate code (its item and multiple). Blanks and control characters are dropped as the app does."""
    code = re.sub(r'[\s\x00-\x1f]', '', code or '')
    m = db.execute('select * from mnlus where codigo=?', (code,)).fetchone()
    if m:
        return m, 1, m['unidad']
    a = db.execute('select * from codalt where codalt=?', (code,)).fetchone()
    m = a and db.execute('select * from mnlus where codigo=?', (a['codigo'],)).fetchone()
    if not m:
        raise Rechazo('Articulo %s no encontrado' % code)
    return m, a['mult'], a['unidad']


def store(db, tienda, required=True):
    """The stock table of a store number (inve<N>), or None."""
    s = str(tienda or '').strip()
    t = 'inve%d' % int(s) if s.isdigit() else ''
    if t and db.execute("select 1 from sqlite_master where type='table' and name=?", (t,)).fetchone():
        return t
    if required:
        raise Rechazo('Almacen %s no existe' % tienda)
    return None


def stock(db, t, codigo):
    r = t and db.execute('select existencia from %s where codigo=?' % t, (codigo,)).fetchone()
    return r[0] if r else 0


def add_stock(db, t, codigo, qty):
    if db.execute('update %s set existencia=existencia+? where codigo=?' % t, (qty, codigo)).rowcount == 0:
        db.execute('insert into %s (codigo, existencia) values (?,?)' % t, (codigo, qty))


def item_fields(db, m, mult, unit, codsol, tienda=None):
    """Everything the app reads after an item lookup (getPrecio/1, getInfoArt, getInvFis, ...)."""
    rates = dict(db.execute('select num, tasa from impuestos').fetchall())
    on = [(m['imps_actv'] or 0) >> i & 1 for i in range(9)]
    f = [('codsol', codsol), ('mult', mult), ('mult_art', m['mult_art']),
         ('factorimps', sum(rates.get(i + 1, 0) for i in range(9) if on[i]))]
    f += [('precio%d' % (i + 1), m[c]) for i, c in enumerate(PRICES)]
    f += [(c, m[c]) for c in RUPS + ['ultimocosto1', 'ultimocosto2', 'ultimocosto3', 'fechap1', 'fechap2', 'fechap3']]
    exis = m['existencia'] if tienda is None else stock(db, store(db, tienda, False), m['codigo'])
    f += [('existencia', exis), ('unidad', m['unidad']), ('uvta', unit), ('loc', m['Localizacion']),
          ('proveedor1', m['proveedor1']), ('proveedor2', m['proveedor2']), ('proveedor3', m['proveedor3'])]
    f += [('tsts%d' % (i + 1), on[i]) for i in range(9)]
    f += [('imp%d' % (i + 1), rates.get(i + 1, 0) if on[i] else 0) for i in range(9)]
    return f + [('ban_imps', 1 if any(on) else 0)]


def item_reply(db, f, tienda=None, extra=(), mensaje=''):
    m, mult, unit = resolve(db, f.get('codigo'))
    fields = item_fields(db, m, mult, unit, f.get('codigo', '').strip(), tienda)
    return reply(0, mensaje, m['codigo'], m['descripcion'], fields + list(extra))


def price_index(m, qty):
    """Price level (0..4) for a quantity: the first break it stays below; past all of them level 0."""
    for i, c in enumerate(RUPS):
        if qty < (m[c] or 0):
            return i
    return 0


# ---------------------------------------------------------------- accions
def registrar(db, f):
    db.execute('insert or replace into telefonos values (?,?,?)', (f.get('id', ''), f.get('nombre', ''), now()))
    return reply(0, 'Telefono registrado a nombre de %s' % f.get('nombre', ''))


def get_perm_param(db, f):
    if db.execute('select 1 from telefonos where id=?', (f.get('id', ''),)).fetchone():
        return reply(0, 'Acceso permitido')
    return reply(5, 'Telefono no registrado')


def no_rows(root, msg):
    # Loadcats takes a root with attributes as "no data"; VentanaBuscar shows mensaje when codigo is -1.
    return '<%s error="1"><Registro><resultado>1</resultado><codigo>-1</codigo><mensaje>%s</mensaje></Registro></%s>' \
           % (root, text(msg), root)


def get_consulta(db, f):
    # The app's SQL (Loadcats, VentanaBuscar) runs as it is: "tips=true" (SQLite >= 3.23 knows TRUE),
    # aliases and the left join on inve<N> are the same in both dialects; only LIKE differs (see like()).
    try:
        cur = db.execute(f.get('consulta', ''))
    except (sqlite3.Error, sqlite3.Warning) as e:
        return no_rows('Consulta', 'Error en la consulta: %s' % e)
    rows = cur.fetchall() if cur.description else []
    if not rows:
        return no_rows('Consulta', 'No hay registros')
    names = [tag(d[0]) for d in cur.description]
    return '<Consulta>' + ''.join(registro(zip(names, r)) for r in rows) + '</Consulta>'


def get_cod_alt(db, f):
    # noprecio is the customer's fixed price level (0..4) or -1: then the level follows the code's multiple.
    try:
        m = resolve(db, f.get('codigo'))[0]
    except Rechazo as e:
        return no_rows('CodAlt', str(e))
    rows = db.execute('select * from codalt where codigo=? order by mult', (m['codigo'],)).fetchall()
    if not rows:
        return no_rows('CodAlt', 'El articulo %s no tiene codigos alternos' % m['codigo'])
    fijo = f.get('noprecio', '-1').strip()
    out = ''
    for a in rows:
        idx = int(fijo) if fijo in ('0', '1', '2', '3', '4') else price_index(m, a['mult'])
        unit_price = m[PRICES[idx]] or 0
        out += registro([('codalt', a['codalt']), ('unidad', a['unidad']), ('mult', a['mult']),
                         ('precio', unit_price * a['mult']), ('prec_x_mr', unit_price * (m['mult_art'] or 0)),
                         ('noprecio', idx), ('mult_art', m['mult_art'])])
    return '<CodAlt>' + out + '</CodAlt>'


def get_prices(db, f):
    if 'newPrice' not in f:                       # postConsultaPrecios: the same accion without newPrice
        return item_reply(db, f)
    n = f.get('number', '').strip()
    if n not in ('1', '2', '3', '4', '5') or num(f['newPrice'], -1) < 0:
        raise Rechazo('Precio invalido')
    m = resolve(db, f.get('codigo'))[0]
    db.execute('update mnlus set %s=?, cambiosts=1 where codigo=?' % PRICES[int(n) - 1], (num(f['newPrice']), m['codigo']))
    return item_reply(db, f, mensaje='Precio %s cambiado' % n)


def get_etiqueta(db, f):
    m = resolve(db, f.get('codigo'))[0]
    pend = db.execute('select coalesce(sum(cantidad),0) from etiquetas where codigo=?', (m['codigo'],)).fetchone()[0]
    return item_reply(db, f, f.get('tienda'), [('etiqueta', f.get('etiqueta', '')), ('cantidad', pend)])


def set_label(db, f):
    m, _, _ = resolve(db, f.get('codigo'))
    db.execute('insert into etiquetas values (?,?,?,?)', (m['codigo'], f.get('codigo', '').strip(), num(f.get('cantidad'), 1), now()))
    return reply(0, 'Etiqueta registrada', m['codigo'], m['descripcion'])


def get_inv_fis(db, f):
    # exisfis: what was counted so far, in units of the code asked for; -1 = not counted yet.
    m, mult, _ = resolve(db, f.get('codigo'))
    r = db.execute('select cantidad from invfis where codigo=? and tienda=?', (m['codigo'], int(num(f.get('tienda'), -1)))).fetchone()
    return item_reply(db, f, f.get('tienda'), [('exisfis', r[0] / (mult or 1) if r else -1)])


def set_inv_fis(db, f):
    # Each post adds to the count, as the app's own offline count (picount) does: the quick mode posts 1 per scan.
    m, mult, _ = resolve(db, f.get('codigo'))
    t = store(db, f.get('tienda'))
    qty = num(f.get('existenciaf'), None)
    if qty is None:
        raise Rechazo('Cantidad invalida')
    key = (m['codigo'], int(t[4:]))
    if db.execute('update invfis set cantidad=cantidad+? where codigo=? and tienda=?', (qty * mult,) + key).rowcount == 0:
        db.execute('insert into invfis values (?,?,?)', key + (qty * mult,))
    total = db.execute('select cantidad from invfis where codigo=? and tienda=?', key).fetchone()[0]
    return reply(0, 'Conteo registrado: %s' % text(total), m['codigo'], m['descripcion'])


CTE = ['numero', 'nombre', 'direccion', 'ciudad', 'estado', 'codigopostal', 'rfc', 'telefono', 'contacto1', 'saldo',
       'dic', 'email', 'curp', 'embarcara', 'direccione', 'ciudade', 'estadoe', 'cpe', 'viae', 'params', 'lim_cred',
       'codalt', 'colonia', 'num_ext', 'num_int', 'coloniaemb', 'num_extemb', 'num_intemb']


def get_info(table, cols, who):
    def handler(db, f):
        r = db.execute('select * from %s where numero=?' % table, (f.get('numero', '').strip(),)).fetchone()
        if not r:
            raise Rechazo('%s %s no existe' % (who, f.get('numero', '')))
        return reply(0, '', r['numero'], r['nombre'], [(c, r[c]) for c in cols])
    return handler


def edit_cliente(db, f):
    # A negative numero is a customer made on the phone: it gets the next number, sent back in codigo.
    vals = [f.get(k, '') for k in ('nombre', 'direccion', 'noext', 'noint', 'colonia', 'ciudad', 'estado', 'codigop',
                                   'telefono', 'rfc', 'curp', 'email', 'contacto1')]
    numero = int(num(f.get('numero'), 0))
    cols = 'nombre=?,direccion=?,num_ext=?,num_int=?,colonia=?,ciudad=?,estado=?,codigopostal=?,telefono=?,rfc=?,curp=?,email=?,contacto1=?'
    if numero < 0:
        numero = db.execute('select coalesce(max(numero),0)+1 from clientes').fetchone()[0]
        db.execute("insert into clientes (numero,saldo,dic,lim_cred,tips,codalt) values (?,0,0,0,1,'')", (numero,))
        msg = 'Cliente %d dado de alta' % numero
    else:
        msg = 'Cambio aplicado'
    if db.execute('update clientes set %s where numero=?' % cols, vals + [numero]).rowcount == 0:
        raise Rechazo('Cliente %s no existe' % f.get('numero', ''))
    return reply(0, msg, numero, f.get('nombre', ''))


def edit_embarcar_a(db, f):
    vals = [f.get(k, '') for k in ('nombre', 'direccion', 'noext', 'noint', 'ciudad', 'colonia', 'codigop', 'estado', 'via')]
    sql = 'update clientes set embarcara=?,direccione=?,num_extemb=?,num_intemb=?,ciudade=?,coloniaemb=?,cpe=?,estadoe=?,viae=? where numero=?'
    if db.execute(sql, vals + [f.get('numero', '').strip()]).rowcount == 0:
        raise Rechazo('Cliente %s no existe' % f.get('numero', ''))
    return reply(0, 'Direccion de embarque actualizada', f.get('numero', '').strip())


def lines(db, root):
    """The Registro children of a sent document: (item row, code as sent, cantidad, mult, element)."""
    out = []
    for e in root:
        code = (e.findtext('codigo') or e.findtext('codsol') or '').strip()
        m, mult, _ = resolve(db, code)
        out.append((m, (e.findtext('codsol') or code).strip(), num(e.findtext('cantidad') or 0),
                    num(e.findtext('mult') or '', mult), e))
    return out


def cargar_ruta(db, f):
    # Moves stock from store tiendao to tiendad. cantidad*mult are units of the item: Transfer sends the typed
    # (maybe alternate) code with that code's multiple, Rload the item code with the line's multiple.
    root = ET.fromstring(f.get('xml', ''))
    o, d = store(db, root.get('tiendao', '')), store(db, root.get('tiendad', ''))
    ls = lines(db, root)
    for m, _, qty, mult, _ in ls:
        add_stock(db, o, m['codigo'], -qty * mult)
        add_stock(db, d, m['codigo'], qty * mult)
    return reply(0, 'Carga aplicada: %d renglones del almacen %s al %s' % (len(ls), o[4:], d[4:]))


def send_doc_rec_mcia(db, f):
    # Adds the received units (cantidad times the multiple of the code sent) to the store and the item's total.
    root = ET.fromstring(f.get('xml', ''))
    t = store(db, root.get('tienda') or f.get('tienda', ''))
    if not db.execute('select 1 from proveedores where numero=?', (root.get('numprov', '').strip(),)).fetchone():
        raise Rechazo('Proveedor %s no existe' % root.get('numprov', ''))
    ls = lines(db, root)
    for m, _, qty, mult, _ in ls:
        add_stock(db, t, m['codigo'], qty * mult)
        db.execute('update mnlus set existencia=existencia+? where codigo=?', (qty * mult, m['codigo']))
    return reply(0, 'Recepcion aplicada: %d renglones' % len(ls))


def save_doc(db, f, tipo, numdoc=0):
    root = ET.fromstring(f.get('xml', ''))
    numcte = root.get('numcte', '').strip()
    if not db.execute('select 1 from clientes where numero=?', (numcte,)).fetchone():
        raise Rechazo('Cliente %s no existe' % numcte)
    ls = lines(db, root)
    if numdoc and db.execute('select 1 from docs where numdoc=?', (numdoc,)).fetchone():
        db.execute('delete from docs_lin where numdoc=?', (numdoc,))
        db.execute('update docs set numcte=?,referencia=?,nota1=?,nota2=?,nota3=? where numdoc=?',
                   (numcte, root.get('referencia', ''), root.get('nota1', ''), root.get('nota2', ''), root.get('nota3', ''), numdoc))
    else:
        numdoc = db.execute('select coalesce(max(numdoc),0)+1 from docs').fetchone()[0]
        phone = db.execute('select rowid from telefonos where id=?', (f.get('id', ''),)).fetchone()
        db.execute('insert into docs values (?,?,?,?,?,?,?,?,?,?,?,0,?,?)',
                   (numdoc, tipo, (root.get('tienda') or f.get('tienda', '')).strip(), f.get('codalt', ''), numcte,
                    root.get('referencia', ''), root.get('nota1', ''), root.get('nota2', ''), root.get('nota3', ''),
                    now(), root.get('fechaent') or now()[:10], '', phone[0] if phone else 0))
    for i, (m, codsol, qty, mult, e) in enumerate(ls):
        taxes = [num(e.findtext('tax%d' % k) or 0) for k in range(1, 10)]
        db.execute('insert into docs_lin values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)',
                   [numdoc, i + 1, m['codigo'], codsol, qty, mult, num(e.findtext('importe') or 0)] + taxes +
                   [e.findtext('descripcion') or m['descripcion']])
    return reply(0, 'Documento %d recibido' % numdoc, numdoc, '', [('numdoc', numdoc)])


def send_doc_vta_ruta(db, f):
    return save_doc(db, f, 'VtaRuta')


def send_doc_gral(db, f):
    # numdoc of a stored document replaces its lines; otherwise the document is new.
    return save_doc(db, f, 'DocGral', int(num(f.get('numdoc'), 0)))


def get_doc_vta_ruta(db, f):
    # Documents of the store: the one numdoc asks for, or (numdoc -1) those received between the dates sent in
    # codalt and xml. The nested XML is compact: Rload casts every child of a docGral to an Element.
    sql = 'select d.*, c.nombre nomcte from docs d left join clientes c on c.numero=d.numcte where trim(d.tienda)=? and '
    numdoc = f.get('numdoc', '-1').strip()
    if numdoc not in ('', '-1'):
        docs = db.execute(sql + 'd.numdoc=?', (f.get('tienda', '').strip(), numdoc)).fetchall()
    else:
        docs = db.execute(sql + 'date(d.fecha) between date(?) and date(?) order by d.numdoc',
                          (f.get('tienda', '').strip(), f.get('codalt', '').strip(), f.get('xml', '').strip())).fetchall()
    out = ''
    for d in docs:
        body = ''
        if f.get('detalle', 'si').strip() == 'si':
            for r in db.execute('select * from docs_lin where numdoc=? order by renglon', (d['numdoc'],)):
                body += registro([(k, r[k]) for k in ('codigo', 'codsol', 'mult', 'cantidad', 'importe')] +
                                 [('tax%d' % k, r['tax%d' % k]) for k in range(1, 10)] +
                                 [('descrip', r['descrip']), ('salesman', d['salesman'])])
        out += '<docGral %s>%s</docGral>' % (' '.join('%s="%s"' % (k, text(d[k], True)) for k in (
            'numdoc', 'status', 'numcte', 'referencia', 'fechaent', 'tienda', 'codalt', 'nomcte')), body)
    return reply(0, '%d documentos' % len(docs), raw='<xml><docs num_docs="%d">%s</docs></xml>' % (len(docs), out))


def set_doc_sts(db, f):
    n = db.execute('update docs set status=?, msg=? where numdoc=? and trim(tienda)=?',
                   (int(num(f.get('status'), 0)), f.get('msg', ''), f.get('numdoc', '').strip(), f.get('tienda', '').strip())).rowcount
    if n == 0:
        raise Rechazo('Documento %s no existe' % f.get('numdoc', ''))
    return reply(0, 'Status aplicado', f.get('numdoc', '').strip())


ACCIONES = {
    'Registrar': registrar, 'getPermParam': get_perm_param, 'getConsulta': get_consulta, 'getCodAlt': get_cod_alt,
    'getPrecio': item_reply, 'getPrecio1': item_reply, 'getPrices': get_prices, 'getEtiqueta': get_etiqueta,
    'getInfoArt': lambda db, f: item_reply(db, f, f.get('tienda')),
    'getInfoChec': lambda db, f: item_reply(db, f, f.get('tienda')),
    'getInvFis': get_inv_fis, 'setInvFis': set_inv_fis, 'setLabel': set_label,
    'getInfoCte': get_info('clientes', CTE, 'Cliente'), 'getInfoCte2': get_info('clientes', CTE, 'Cliente'),
    'getInfoProv': get_info('proveedores', CTE[:13] + ['codalt'], 'Proveedor'),
    'editCliente': edit_cliente, 'editEmbarcarA': edit_embarcar_a, 'CargaRuta': cargar_ruta,
    'sendDocRecMcia': send_doc_rec_mcia, 'sendDocVtaRuta': send_doc_vta_ruta, 'sendDocGral': send_doc_gral,
    'getDocVtaRuta': get_doc_vta_ruta, 'setDocsts': set_doc_sts,
}


class Handler(BaseHTTPRequestHandler):
    db = None
    lock = threading.Lock()

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('latin-1')
        f = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True, encoding='latin-1').items()}
        accion = f.get('accion', '')
        with self.lock:
            try:
                out = ACCIONES[accion](self.db, f) if accion in ACCIONES else reply(9, 'Accion desconocida: %s' % accion)
                self.db.commit()
            except Rechazo as e:
                self.db.rollback()
                out = reply(1, str(e))
            except ET.ParseError as e:
                self.db.rollback()
                out = reply(1, 'XML invalido: %s' % e)
            except Exception as e:                 # always a Registro: the app crashes on anything else
                self.db.rollback()
                out = reply(1, 'Error del servidor: %s' % e)
        data = out.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):               # quiet: a caller that never reads stderr must not block us
        pass


def main():
    if len(sys.argv) < 2:
        sys.exit('usage: tips_server.py PORT [DBFILE]')
    path = sys.argv[2] if len(sys.argv) > 2 else ':memory:'
    if path != ':memory:' and os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path, check_same_thread=False, detect_types=sqlite3.PARSE_DECLTYPES)
    db.row_factory = sqlite3.Row
    db.create_function('like', 2, like)
    with open(SEED, encoding='utf-8') as s:
        db.executescript(s.read())
    Handler.db = db
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('tips_server listening on 127.0.0.1:%d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
