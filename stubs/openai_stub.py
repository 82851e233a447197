#!/usr/bin/env python3
"""Stand-in for the OpenAI API, for tests and local runs: python3 stubs/openai_stub.py [PORT]

Listens on 127.0.0.1 (PORT 8090 when none is given, 0 for a free one) and prints its base URL.
POST /v1/embeddings: the words of "input" hashed into 64 dimensions, then normalised.
POST /v1/chat/completions: the line of the last user message's context that shares most words
with its "usuario:" question (the context's own notice when it has no other), at most max_tokens words.
"""
import hashlib
import json
import math
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DIMENSIONS = 64


def words(text):
    return re.findall(r"\w+", text.lower())


def embedding(text):
    vector = [0.0] * DIMENSIONS
    for word in words(text):
        vector[int(hashlib.md5(word.encode()).hexdigest(), 16) % DIMENSIONS] += 1
    norm = math.sqrt(sum(x * x for x in vector)) or 1
    return [x / norm for x in vector]


def answer(messages, max_tokens):
    content = [m["content"] for m in messages if m["role"] == "user"][-1]
    context, _, question = content.rpartition("usuario:")
    lines = [line for line in context.replace("contexto:", "", 1).splitlines() if line.strip()]
    if len(lines) > 1:
        lines = lines[1:]  # the first one only introduces the sections
    asked = set(words(question))
    best = max(lines, key=lambda line: len(asked & set(words(line))))
    return " ".join(best.split()[:max_tokens])


class Handler(BaseHTTPRequestHandler):
    def body(self):
        if self.headers.get("Transfer-Encoding") != "chunked":
            return self.rfile.read(int(self.headers["Content-Length"]))
        data = b""
        while size := int(self.rfile.readline().split(b";")[0], 16):
            data += self.rfile.read(size)
            self.rfile.readline()
        self.rfile.readline()
        return data

    def do_POST(self):
        request = json.loads(self.body())
        if self.path == "/v1/embeddings":
            reply = {"data": [{"embedding": embedding(request["input"]), "index": 0}]}
        elif self.path == "/v1/chat/completions":
            content = answer(request["messages"], request.get("max_tokens", 240))
            reply = {"choices": [{"message": {"role": "assistant", "content": content}}]}
        else:
            return self.send_error(404)
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8090), Handler)
    print(f"http://127.0.0.1:{server.server_port}", flush=True)
    server.serve_forever()
