#!/bin/bash
# Stops the stand-in for DigitalOcean Spaces, built on S3Proxy, that spaces-start.sh started.
P=$(dirname "$0")/.spaces/pid
[ -f "$P" ] || { echo "not running (no $P)"; exit 0; }
PID=$(cat "$P")
if grep -qs s3proxy.jar "/proc/$PID/cmdline" && kill "$PID"; then
  for i in $(seq 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.5; done
  ! kill -0 "$PID" 2>/dev/null || kill -9 "$PID"
  echo "stopped S3Proxy (pid $PID)"
else
  echo "S3Proxy (pid $PID) was not running"
fi
rm -f "$P"
