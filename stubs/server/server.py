#!/usr/bin/env python3
"""Stand-in for the KooPing backend: a plain replacement that lets the app run here.

It answers every path of the app's Api and OtherApi interfaces in the backend's wrapper
{"code": 0, "msg": "", "data": ...} from its own state and the files in data/, and serves the
media those files name under /media/. Relative "media/..." URLs in the data are answered as
absolute URLs on this server.

Operator paths of its own (not part of the app's API):
  POST /stub/bind?bindCode=CODE    binds the screen that was handed CODE to the account
  POST /stub/showType?value=N      sets the screen mode the server hands out
  GET  /stub/records               what the app posted: stats records, device info, heartbeats,
                                   unbinds

Run: python3 stubs/server/server.py [--port 8765]
"""
import argparse
import json
import os
import random
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
lock = threading.Lock()
state = {
    'codes': {},        # deviceId -> bind code
    'bound': set(),     # device ids bound to the account
    'records': [], 'deviceInfo': [], 'heartbeats': [], 'unbinds': 0,
    'showType': None,   # set by /stub/showType; else account.json's
}


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def absolute(self, value):
        """Turns the data's relative media URLs into URLs on this server."""
        if isinstance(value, dict):
            return {k: self.absolute(v) for k, v in value.items()}
        if isinstance(value, list):
            return [self.absolute(v) for v in value]
        if isinstance(value, str) and value.startswith('media/'):
            return 'http://%s/%s' % (self.headers.get('Host'), value)
        return value

    def send(self, status, body, content_type='application/json; charset=utf-8'):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def answer(self, data=None, code=0, msg=''):
        body = json.dumps({'code': code, 'msg': msg, 'data': self.absolute(data)}, ensure_ascii=False)
        self.send(200, body.encode('utf-8'))

    def body(self):
        length = int(self.headers.get('Content-Length') or 0)
        return json.loads(self.rfile.read(length) or b'null') if length else None

    def authorized(self, need_token=True):
        account = load('account.json')
        token_ok = not need_token or self.headers.get('KooPingToken') == account['token']
        return token_ok and self.headers.get('tenant-id') == account['tenantId']

    def log_message(self, fmt, *args):
        pass

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlparse(self.path)
        path = url.path.lstrip('/')
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        account = load('account.json')
        if path.startswith('media/'):
            file = os.path.normpath(os.path.join(DATA, path))
            if not file.startswith(DATA) or not os.path.isfile(file):
                return self.send(404, b'not found', 'text/plain')
            with open(file, 'rb') as f:
                return self.send(200, f.read(), 'application/octet-stream')
        if path == 'stub/records':
            with lock:
                return self.answer({'records': state['records'], 'deviceInfo': state['deviceInfo'],
                                    'heartbeats': state['heartbeats'], 'unbinds': state['unbinds']})
        if path == 'app-api/kooping/api/getbindscreen':
            device, code = query.get('deviceId'), query.get('bindCode')
            with lock:
                if state['codes'].get(device) != code:
                    return self.answer(code=1001, msg='bind code does not match this device')
                if device in state['bound']:
                    return self.answer({'bindCode': code, 'token': account['token'], 'tenantId': account['tenantId']})
            return self.answer({'bindCode': code})
        if path.startswith('app-api/panoJson/'):
            if self.headers.get('tenant-id') != account['tenantId']:
                return self.answer(code=401, msg='unknown tenant')
            name = os.path.basename(path) + '.json'
            if not os.path.isfile(os.path.join(DATA, 'pano', name)):
                return self.answer(code=404, msg='no such panorama')
            return self.answer(load(os.path.join('pano', name)))
        if not self.authorized():
            return self.answer(code=401, msg='token or tenant invalid')
        if path == 'app-api/kooping/api/task/screenCurrentTask':
            return self.answer(load('task.json'))
        if path == 'app-api/kooping/api/screen_show_type/root_account_id':
            return self.answer({'showType': state['showType'] if state['showType'] is not None else account['showType']})
        if path == 'app-api/kooping/api/screen/heartbeat':
            with lock:
                state['heartbeats'].append(query.get('deviceId'))
            return self.answer({})
        if path == 'app-api/kooping/api/screen/store_name_tenant_name':
            return self.answer({k: account[k] for k in ('storeId', 'storeName', 'tenantName')})
        if path == 'app-api/kooping/api/folder/list/folder_file/app':
            store_type = int(query.get('storeType', 1))
            name = query.get('name')
            entries = [e for e in load('library.json') if e['storeType'] == store_type]
            if name:
                entries = [e for e in entries if name.lower() in e['name'].lower()]
            else:
                entries = [e for e in entries if e['pid'] == query.get('pid', '0')]
            return self.answer({'folders': [e for e in entries if e.get('isFolder')],
                                'files': [e for e in entries if not e.get('isFolder')]})
        if path == 'app-api/kooping/api/backMusic/business/rootAccountId':
            return self.answer({'url': account['music']})
        self.answer(code=404, msg='no such path: ' + path)

    def do_POST(self):
        url = urlparse(self.path)
        path = url.path.lstrip('/')
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = self.body()
        if path == 'app-api/kooping/api/getbindcode':
            device = (body or {}).get('deviceId')
            if not device:
                return self.answer(code=400, msg='deviceId is required')
            with lock:
                code = state['codes'].get(device) or '%06d' % random.randint(0, 999999)
                state['codes'][device] = code
            return self.answer({'bindCode': code})
        if path == 'stub/bind':
            with lock:
                devices = [d for d, c in state['codes'].items() if c == query.get('bindCode')]
                state['bound'].update(devices)
            return self.answer(devices[0]) if devices else self.answer(code=404, msg='no screen has that code')
        if path == 'stub/showType':
            state['showType'] = int(query['value'])
            return self.answer(state['showType'])
        if path == 'app-api/system/stats/record':
            if self.headers.get('tenant-id') not in (None, load('account.json')['tenantId']):
                return self.answer(code=401, msg='unknown tenant')
            with lock:
                state['records'].append(body)
            return self.answer('ok')
        if not self.authorized():
            return self.answer(code=401, msg='token or tenant invalid')
        if path == 'app-api/kooping/api/screenExt':
            with lock:
                state['deviceInfo'].append(body)
            return self.answer('ok')
        self.answer(code=404, msg='no such path: ' + path)

    def do_DELETE(self):
        path = urlparse(self.path).path.lstrip('/')
        if path == 'app-api/kooping/api/screen/del/app' and self.authorized():
            with lock:
                # An unbound screen is handed a new code when it asks again.
                for device in state['bound']:
                    state['codes'].pop(device, None)
                state['bound'].clear()
                state['unbinds'] += 1
            return self.answer(True)
        self.answer(code=401, msg='token or tenant invalid')


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8765)
    args = parser.parse_args()
    ThreadingHTTPServer(('localhost', args.port), Handler).serve_forever()
