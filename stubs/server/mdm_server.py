#!/usr/bin/env python3
"""Stand-in for the management server, for runs and tests on this machine (Python 3 standard library).

The real server commands devices and is not rebuilt. This one answers every endpoint the app calls
(paths as in toolkit.http.ApiService, with or without the "mdm-api/" prefix of BuildConfig.BASE_URL)
with replies in the shapes the app's beans parse (result 1000 = ResponseCode.SUCCESS, 1001 = illegal),
built from the request and from its own state: devices it enrolled and the tokens it issued, tasks a
run queued into it, what devices reported or uploaded, and files it serves from a folder. Its state
lives in memory for the life of the process.

    python3 stubs/server/mdm_server.py --port 0 [--files DIR] [--uploads DIR]
        [--mqtt-url tcp://127.0.0.1:1883 --mqtt-user U --mqtt-password P] [--project-code CODE]

It prints "ready <port>" on stdout once it listens (--port 0 picks a free port).

Admin endpoints for a run or a test:
    POST /admin/tasks          {"deviceId": optional, "tasks": [{name, value, extend, policyId, version?}]}
                               -> {"taskId": n}; without deviceId the tasks go to every device
    POST /admin/import         {"sn", "imei1", "imei2", "projectCode", "enrollCode"} (import/isImportDevice)
    POST /admin/kioskPassword  {"password", "maxTries"} (client/validatePwd)
    GET  /admin/reports[?path=client/exeReport]   every request the app posted, oldest first
    GET  /admin/devices        enrolled devices with their tokens and push topics
Files: GET /files/<name> serves <files>/<name> (Range requests included), for download task URLs.
"""
import argparse
import email.parser
import email.policy
import hashlib
import json
import os
import secrets
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

SUCCESS = 1000
FAIL_ILLEGAL = 1001

# client/* endpoints that only store what they receive
REPORTS = {"client/exeReport", "client/reportTrack", "client/appListReport", "client/relocation/report",
           "client/alertLogReport", "client/screenShotUpload", "client/reportAppUsageTime",
           "client/reportKiosk", "client/changeAppReport", "client/reportFcm", "client/reportFlow",
           "client/logUpload"}


class State:
    def __init__(self, args):
        self.args = args
        self.lock = threading.Lock()
        self.devices = {}      # deviceId -> device record
        self.tokens = {}       # deviceToken -> deviceId
        self.batches = []      # {"taskId", "deviceId" (None = all), "tasks"}
        self.imports = []      # imported devices for import/isImportDevice
        self.reports = []      # every post from the app
        self.kiosk = {"password": None, "maxTries": 5, "failed": 0}
        self.next_task_id = 1

    def device_of(self, headers):
        """The enrolled device a request comes from: by its token, else by mdmHeader's deviceId."""
        token = headers.get("deviceToken")
        if token:
            return self.devices.get(self.tokens.get(token))
        return self.devices.get(mdm_header(headers).get("deviceId"))

    def enroll(self, req, headers):
        sn, imei1 = req.get("sn") or "", req.get("imei1") or ""
        if not sn and not imei1:
            return {"result": FAIL_ILLEGAL}
        device = next((d for d in self.devices.values()
                       if (sn and d["sn"] == sn) or (imei1 and d["imei1"] == imei1)), None)
        if device is None:
            device_id = str(100000 + len(self.devices) + 1)
            device = {"deviceId": device_id, "pushTopic": "device_" + device_id}
            self.devices[device_id] = device
        imported = self.imported(sn, imei1, req.get("imei2"))
        project = (imported or {}).get("projectCode") or mdm_header(headers).get("projectCode") \
            or self.args.project_code
        # a new enrollment revokes the device's earlier token
        self.tokens.pop(device.get("deviceToken"), None)
        device.update(sn=sn, imei1=imei1, imei2=req.get("imei2") or "", enrollCode=req.get("enrollCode"),
                      enrollType=req.get("enrollType"), projectCode=project,
                      deviceToken=secrets.token_hex(16), enrollTime=str(int(time.time() * 1000)))
        self.tokens[device["deviceToken"]] = device["deviceId"]
        return {"result": SUCCESS, "deviceId": device["deviceId"], "projectCode": project,
                "pushTopic": device["pushTopic"], "appListReport": "1", "changeAppReport": "1",
                "enrollTime": device["enrollTime"], "deviceToken": device["deviceToken"],
                "mqttUrl": self.args.mqtt_url, "mqttUsername": self.args.mqtt_user,
                "mqttPassword": self.args.mqtt_password}

    def imported(self, sn, imei1, imei2):
        ids = {i for i in (sn, imei1, imei2) if i}
        return next((i for i in self.imports if ids & {i.get("sn"), i.get("imei1"), i.get("imei2")}), None)

    def queue(self, req):
        batch = {"taskId": self.next_task_id, "deviceId": req.get("deviceId"), "tasks": []}
        self.next_task_id += 1
        for task in req.get("tasks", []):
            task = dict(task)
            # a task without a version gets its batch's id, so it is newer than what the device holds
            task.setdefault("version", str(batch["taskId"]))
            if not isinstance(task.get("extend", ""), str):
                task["extend"] = json.dumps(task["extend"])
            batch["tasks"].append(task)
        self.batches.append(batch)
        return {"result": SUCCESS, "taskId": batch["taskId"]}

    def batches_for(self, device):
        return [b for b in self.batches if b["deviceId"] in (None, device["deviceId"])]

    def policy(self, device):
        """Every task queued for the device, the latest of each name, as client/dataSync returns them."""
        tasks, task_id = {}, 0
        for batch in self.batches_for(device):
            task_id = batch["taskId"]
            for task in batch["tasks"]:
                tasks[task["name"]] = task
        return task_reply(task_id, list(tasks.values()))

    def control(self, device, req):
        task_id = int(req.get("taskId") or 0)
        batch = next((b for b in self.batches_for(device) if b["taskId"] == task_id), None)
        return task_reply(task_id, batch["tasks"] if batch else [])

    def kiosk_apps(self, device):
        apps = [t for t in self.policy(device)["data"] if t["name"] == "appKiosk"]
        return {"result": SUCCESS, "data": json.loads(apps[0]["extend"] or "[]") if apps else []}

    def validate_password(self, req):
        kiosk = self.kiosk
        if kiosk["password"] is not None and req.get("password") == kiosk["password"]:
            kiosk["failed"] = 0
            return {"result": SUCCESS}
        kiosk["failed"] += 1
        left = kiosk["maxTries"] - kiosk["failed"]
        if left > 0:
            return {"result": FAIL_ILLEGAL, "type": 1, "number": left}
        kiosk["failed"] = 0
        # type 2: locked; number is the lock in minutes
        return {"result": FAIL_ILLEGAL, "type": 2, "number": 5}

    def files_to_upload(self, device, req):
        folder = os.path.join(self.args.uploads, device["deviceId"])
        missing = []
        for param in req.get("uploadFileParam") or []:
            path = os.path.join(folder, os.path.basename(param.get("fileName", "")))
            if not os.path.isfile(path) or file_md5(path) != (param.get("fileMD5") or "").lower():
                missing.append(param.get("fileName"))
        return {"result": SUCCESS, "data": missing}

    def save_upload(self, device, files):
        folder = os.path.join(self.args.uploads, device["deviceId"])
        os.makedirs(folder, exist_ok=True)
        saved = []
        for name, data in files:
            path = os.path.join(folder, os.path.basename(name))
            with open(path, "wb") as f:
                f.write(data)
            saved.append({"fileName": os.path.basename(name), "md5": file_md5(path), "size": len(data)})
        return saved


def task_reply(task_id, tasks):
    text = json.dumps(tasks, sort_keys=True)
    return {"result": SUCCESS, "taskId": task_id, "md5": hashlib.md5(text.encode()).hexdigest(), "data": tasks}


def mdm_header(headers):
    try:
        return json.loads(headers.get("mdmHeader") or "{}")
    except ValueError:
        return {}


def file_md5(path):
    with open(path, "rb") as f:
        return hashlib.md5(f.read()).hexdigest()


def parse_body(content_type, raw):
    """(fields, files): a JSON body, or a multipart form's fields and (filename, bytes) parts."""
    if content_type.startswith("multipart/"):
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + raw)
        fields, files = {}, []
        for part in message.iter_parts():
            data = part.get_payload(decode=True) or b""
            if part.get_filename():
                files.append((part.get_filename(), data))
            else:
                fields[part.get_param("name", header="content-disposition")] = data.decode("utf-8", "replace")
        return fields, files
    if not raw:
        return {}, []
    try:
        return json.loads(raw), []
    except ValueError:
        return {"text": raw.decode("utf-8", "replace")}, []


class Handler(BaseHTTPRequestHandler):
    state = None

    def reply(self, status, body, content_type="application/json; charset=utf-8", extra=None):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for key, value in (extra or {}).items():
            self.send_header(key, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def route(self):
        path = urlparse(self.path).path.lstrip("/")
        return path[len("mdm-api/"):] if path.startswith("mdm-api/") else path

    def do_GET(self):
        path, query = self.route(), parse_qs(urlparse(self.path).query)
        state = self.state
        with state.lock:
            if path == "admin/reports":
                wanted = query.get("path", [None])[0]
                return self.reply(200, [r for r in state.reports if wanted in (None, r["path"])])
            if path == "admin/devices":
                return self.reply(200, list(state.devices.values()))
        if path.startswith("files/"):
            return self.serve_file(unquote(path[len("files/"):]))
        self.reply(404, {"error": "no such endpoint: " + path})

    do_HEAD = do_GET

    def serve_file(self, name):
        root = os.path.realpath(self.state.args.files)
        path = os.path.realpath(os.path.join(root, name))
        if not path.startswith(root + os.sep) or not os.path.isfile(path):
            return self.reply(404, {"error": "no such file: " + name})
        with open(path, "rb") as f:
            data = f.read()
        extra = {"Accept-Ranges": "bytes", "ETag": '"%s"' % hashlib.md5(data).hexdigest()}
        ranges = self.headers.get("Range", "")
        if ranges.startswith("bytes="):
            start, _, end = ranges[len("bytes="):].partition("-")
            start, end = int(start or 0), min(int(end) if end else len(data) - 1, len(data) - 1)
            extra["Content-Range"] = "bytes %d-%d/%d" % (start, end, len(data))
            return self.reply(206, data[start:end + 1], "application/octet-stream", extra)
        self.reply(200, data, "application/octet-stream", extra)

    def read_body(self):
        if "chunked" not in self.headers.get("Transfer-Encoding", ""):
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        raw = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0], 16)
            if size == 0:
                self.rfile.readline()
                return raw
            raw += self.rfile.read(size)
            self.rfile.readline()

    def do_POST(self):
        path = self.route()
        raw = self.read_body()
        fields, files = parse_body(self.headers.get("Content-Type", ""), raw)
        state = self.state
        with state.lock:
            if path.startswith("admin/"):
                return self.reply(*self.admin(path, fields))
            device = state.device_of(self.headers)
            record = {"path": path, "time": int(time.time() * 1000), "body": fields,
                      "deviceId": device["deviceId"] if device else mdm_header(self.headers).get("deviceId"),
                      "deviceToken": self.headers.get("deviceToken"), "mdmHeader": mdm_header(self.headers)}
            state.reports.append(record)
            if path == "public/diag":
                # DiagReporter reads this as a Call<String> through the JSON converter: a JSON string
                return self.reply(200, "received " + str(fields.get("stage")))
            if path == "client/enroll":
                return self.reply(200, state.enroll(fields, self.headers))
            if path == "import/isImportDevice":
                found = state.imported(fields.get("deviceId"), fields.get("imei1"), fields.get("imei2"))
                return self.reply(200, {"result": SUCCESS, "data": {
                    "isImport": found is not None, "projectCode": (found or {}).get("projectCode"),
                    "enrollCode": (found or {}).get("enrollCode")}})
            if not path.startswith("client/"):
                return self.reply(404, {"error": "no such endpoint: " + path})
            if device is None:
                # a token this server did not issue, or no enrolled device behind the request
                record["refused"] = True
                return self.reply(200, {"result": FAIL_ILLEGAL})
            self.reply(200, self.client(path, device, fields, files, record))

    def client(self, path, device, fields, files, record):
        state = self.state
        if path == "client/dataSync":
            return state.policy(device)
        if path == "client/control":
            return state.control(device, fields)
        if path == "client/initCheck":
            return state.kiosk_apps(device)
        if path == "client/validatePwd":
            return state.validate_password(fields)
        if path == "client/checkUploadFile":
            return state.files_to_upload(device, fields)
        if path == "client/uploadFile":
            record["files"] = state.save_upload(device, files)
            return {"result": SUCCESS if files else FAIL_ILLEGAL}
        if path in REPORTS:
            if files:
                record["files"] = state.save_upload(device, files)
            return {"result": SUCCESS}
        record["refused"] = True
        return {"result": FAIL_ILLEGAL}

    def admin(self, path, fields):
        state = self.state
        if path == "admin/tasks":
            return 200, state.queue(fields)
        if path == "admin/import":
            state.imports.append(fields)
            return 200, {"result": SUCCESS}
        if path == "admin/kioskPassword":
            state.kiosk.update(password=fields.get("password"), maxTries=int(fields.get("maxTries", 5)), failed=0)
            return 200, {"result": SUCCESS}
        return 404, {"error": "no such endpoint: " + path}

    def log_message(self, fmt, *args):
        sys.stderr.write("mdm-server: " + (fmt % args) + "\n")


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Management-server stand-in")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--files", default=os.path.join(here, "files"), help="folder served under /files/")
    parser.add_argument("--uploads", default=os.path.join(tempfile.gettempdir(), "mdm-server-uploads"),
                        help="where uploads are kept, a folder per device")
    parser.add_argument("--mqtt-url", default="tcp://127.0.0.1:1883")
    parser.add_argument("--mqtt-user", default="mdm")
    parser.add_argument("--mqtt-password", default="mdm-push")
    parser.add_argument("--project-code", default="PROJECT_CODE_PLACEHOLDER")
    args = parser.parse_args()
    Handler.state = State(args)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("ready %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
