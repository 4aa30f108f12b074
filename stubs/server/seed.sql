-- Seed data for stubs/server/tips_server.py, the stand-in for the TIPS app's server.
-- Tables and columns are named as the app's getConsulta SQL (Loadcats, VentanaBuscar) reads them.
-- BOOLEAN columns hold 1/0 (so "tips=true" matches); getConsulta writes them as True/False.

CREATE TABLE mnlus (codigo TEXT PRIMARY KEY, descripcion TEXT,
  precio REAL, precio2 REAL, precio3 REAL, precio4 REAL, precio5 REAL,
  rup_p1 REAL, rup_p2 REAL, rup_p3 REAL, rup_p4 REAL, rup_p5 REAL, mult_art REAL,
  ultimocosto1 REAL, ultimocosto2 REAL, ultimocosto3 REAL, fechap1 TEXT, fechap2 TEXT, fechap3 TEXT,
  existencia REAL, unidad TEXT, departamento INTEGER,
  imps_actv INTEGER, imps_actc INTEGER, imps_venta INTEGER,
  proveedor1 INTEGER, proveedor2 INTEGER, proveedor3 INTEGER,
  Localizacion TEXT, GpoProm INTEGER, tips BOOLEAN, cambiosts BOOLEAN);
-- rup_p1..5: quantity breaks (a quantity below rup_pN takes price N); imps_actv: bit N-1 = sale tax N active.
-- existencia: stock of all stores (the sum of the inve<N> tables).
INSERT INTO mnlus VALUES
 ('1001','Refresco cola 600 ml',12.5,12,11.5,11,10.5, 6,12,24,48,999999, 1, 8.1,8,7.9,'2024-02-01','2024-01-05','2023-12-01', 144,'PZA',1, 1,1,0, 2,0,0,'A-01',1,1,1),
 ('1002','Galletas de avena 200 g',18,17.5,17,16.5,16, 10,20,50,100,999999, 1, 12,11.8,11.5,'2024-02-03','2024-01-10','2023-12-11', 90,'PZA',2, 0,0,0, 1,0,0,'B-03',0,1,0),
 ('1003','Aceite de maíz 1 L',45,44,43,42,41, 0,0,0,0,0, 1, 33,32.5,32,'2024-01-20','2023-12-20','2023-11-20', 40,'LT',2, 3,3,0, 1,2,0,'C-02',0,1,0),
 ('1004','Jabón de tocador 3 pzas',30,29,28,27,26, 6,12,36,72,999999, 3, 21,20.5,20,'2024-01-15','2023-12-15','2023-11-15', 66,'PAQ',3, 1,1,0, 1,0,0,'D-04',0,1,0),
 ('1005','Detergente en polvo 1 kg',38,37,36,35,34, 0,0,0,0,0, 1, 27,27,26,'2024-01-02','2023-12-02','2023-11-02', 30,'PZA',3, 1,1,0, 1,0,0,'D-01',0,0,0);

-- Alternate codes (bar codes, boxes): the multiple says how many units of the item one code holds.
CREATE TABLE codalt (codalt TEXT PRIMARY KEY, codigo TEXT, mult REAL, unidad TEXT, ocul_f11 BOOLEAN, basc_o BOOLEAN);
INSERT INTO codalt VALUES
 ('7501000000011','1001',1,'PZA',0,0),
 ('7501000000028','1001',12,'CAJA',0,0),
 ('7501000000035','1001',24,'PAQ',0,0),
 ('7501000000042','1002',10,'CAJA',0,0),
 ('7501000000059','1004',6,'CAJA',0,0);

-- Stock per store (VentanaBuscar joins inve<store>).
CREATE TABLE inve1 (codigo TEXT PRIMARY KEY, existencia REAL);
INSERT INTO inve1 VALUES ('1001',120),('1002',80),('1003',40),('1004',60),('1005',30);
CREATE TABLE inve2 (codigo TEXT PRIMARY KEY, existencia REAL);
INSERT INTO inve2 VALUES ('1001',24),('1002',10),('1004',6);

-- Sale tax rates by tax number (tax N applies to an item when bit N-1 of imps_actv is set).
CREATE TABLE impuestos (num INTEGER PRIMARY KEY, tasa REAL);
INSERT INTO impuestos VALUES (1,0.16),(2,0.08);

CREATE TABLE clientes (numero INTEGER PRIMARY KEY, nombre TEXT, direccion TEXT, ciudad TEXT, estado TEXT,
  codigopostal TEXT, rfc TEXT, telefono TEXT, contacto1 TEXT, saldo REAL, dic INTEGER, email TEXT, curp TEXT,
  embarcara TEXT, direccione TEXT, ciudade TEXT, estadoe TEXT, cpe TEXT, viae TEXT, params TEXT, lim_cred REAL,
  codalt TEXT, colonia TEXT, num_ext TEXT, num_int TEXT, coloniaemb TEXT, num_extemb TEXT, num_intemb TEXT,
  tips BOOLEAN);
INSERT INTO clientes VALUES
 (1,'Abarrotes La Esperanza','Av. Juárez','Monterrey','NL','64000','AES900101AB1','8181234567','Juan Pérez',1250.5,15,'esperanza@example.com','',
  'Bodega La Esperanza','Calle 5','Monterrey','NL','64010','Camioneta','',5000,'C1','Centro','120','','Industrial','45','B',1),
 (2,'Tienda Doña Lupe','Calle Hidalgo','Guadalupe','NL','67100','TDL850505CD2','8187654321','Guadalupe Ríos',0,0,'lupe@example.com','',
  '','','','','','','',0,'C2','Linda Vista','33','2','','','',1),
 (3,'Miscelánea El Sol','Blvd. Díaz Ordaz','San Pedro','NL','66220','MES010203EF3','8111112222','Sol Martínez',320,7,'','',
  '','','','','','','',1000,'C3','Del Valle','900','','','','',1),
 (4,'Cliente sin ruta','Calle 1','Apodaca','NL','66600','','','',0,0,'','','','','','','','','',0,'','Centro','1','','','','',0);

CREATE TABLE proveedores (numero INTEGER PRIMARY KEY, nombre TEXT, direccion TEXT, ciudad TEXT, estado TEXT,
  codigopostal TEXT, rfc TEXT, telefono TEXT, contacto1 TEXT, saldo REAL, dic INTEGER, email TEXT, curp TEXT,
  codalt TEXT, tips BOOLEAN);
INSERT INTO proveedores VALUES
 (1,'Distribuidora del Norte','Av. Constitución 100','Monterrey','NL','64000','DNO800101GH4','8180001111','Carlos Peña',15000,30,'ventas@dnorte.example.com','','P1',1),
 (2,'Embotelladora Central','Carretera a Laredo km 5','Escobedo','NL','66050','ECE750202IJ5','8180002222','Ana López',8000,15,'','','P2',1),
 (3,'Proveedor sin ruta','Calle 2','Apodaca','NL','66600','','','',0,0,'','','',0);

CREATE TABLE MsjProm (Id INTEGER PRIMARY KEY, GpoProm INTEGER, Activo BOOLEAN, PorCantidad BOOLEAN, Mensaje TEXT,
  NumBoletos INTEGER, De REAL, Hasta REAL, PorVigencia BOOLEAN, FechaIni TEXT, FechaFin TEXT,
  PorMultiplo BOOLEAN, Multiplo REAL, Codigo TEXT);
INSERT INTO MsjProm VALUES
 (1,1,1,1,'Refresco cola: 1 boleto por cada 6 piezas',1,6,999,1,'2024-01-01 00:00:00','2030-12-31 23:59:59',1,6,'1001'),
 (2,2,1,0,'Compras de 500 a 1000 pesos: 2 boletos',2,500,1000,0,'2024-01-01 00:00:00','2030-12-31 23:59:59',0,0,''),
 (3,3,0,0,'Promoción vencida',1,0,0,1,'2023-01-01 00:00:00','2023-01-31 23:59:59',0,0,'');

-- The server's own records.
CREATE TABLE telefonos (id TEXT PRIMARY KEY, nombre TEXT, fecha TEXT);   -- registered phones (none at start)
CREATE TABLE invfis (codigo TEXT, tienda INTEGER, cantidad REAL, PRIMARY KEY (codigo, tienda)); -- counts, in units
CREATE TABLE etiquetas (codigo TEXT, codsol TEXT, cantidad REAL, fecha TEXT);  -- label requests
CREATE TABLE docs (numdoc INTEGER PRIMARY KEY, tipo TEXT, tienda TEXT, codalt TEXT, numcte INTEGER, referencia TEXT,
  nota1 TEXT, nota2 TEXT, nota3 TEXT, fecha TEXT, fechaent TEXT, status INTEGER, msg TEXT, salesman INTEGER);
CREATE TABLE docs_lin (numdoc INTEGER, renglon INTEGER, codigo TEXT, codsol TEXT, cantidad REAL, mult REAL, importe REAL,
  tax1 REAL, tax2 REAL, tax3 REAL, tax4 REAL, tax5 REAL, tax6 REAL, tax7 REAL, tax8 REAL, tax9 REAL, descrip TEXT);
-- One order already on the server, for route loading (getDocVtaRuta, store 1, 2024-03-01).
INSERT INTO docs VALUES (1,'VtaRuta','1','',1,'PED-1','','','','2024-03-01 10:00:00','2024-03-02',0,'',0);
INSERT INTO docs_lin VALUES
 (1,1,'1001','7501000000028',2,12,276,44.16,0,0,0,0,0,0,0,0,'Refresco cola 600 ml'),
 (1,2,'1002','1002',5,1,90,0,0,0,0,0,0,0,0,0,'Galletas de avena 200 g');
