#!/usr/bin/env python3
"""Stand-in for a network receipt printer (raw TCP, port 9100 style), which can't be had here.

Usage: python3 stubs/printer/netprinter.py PORT [OUTFILE]
Listens on 127.0.0.1:PORT (0 picks a free port; the first line printed names it) and appends every
byte it receives, from any number of connections, to OUTFILE (or writes it to stdout). It answers
nothing. Point the Printer screen at it: interface network, IP 127.0.0.1, port PORT.
"""
import socket
import sys
import threading


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9100
    out = open(sys.argv[2], 'ab', buffering=0) if len(sys.argv) > 2 else sys.stdout.buffer
    lock = threading.Lock()
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind(('127.0.0.1', port))
    srv.listen(5)
    print('netprinter listening on 127.0.0.1:%d' % srv.getsockname()[1], file=sys.stderr if out is sys.stdout.buffer else sys.stdout, flush=True)

    def take(conn):
        with conn:
            for data in iter(lambda: conn.recv(4096), b''):
                with lock:
                    out.write(data)
                    out.flush()

    while True:
        conn, _ = srv.accept()
        threading.Thread(target=take, args=(conn,), daemon=True).start()


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        pass
