#!/bin/bash
# Replacement for the market server, which can't be had: starts/stops stubs/java/marketserver.MarketServer
# (compiles it into target/server/classes; needs target/cp.txt from Maven's initialize phase for gson;
# ports 80/443 need root).
# Usage: bash stubs/server.sh start|stop|restart
cd "$(dirname "$0")/.." || exit 1
dir=target/server pid=target/server/server.pid
mkdir -p "$dir"
case "$1" in
start)
	if [ -f "$pid" ] && kill -0 "$(cat "$pid")" 2>/dev/null; then echo "market server already running ($(cat "$pid"))"; exit 0; fi
	javac -nowarn -d "$dir/classes" -cp "$(cat target/cp.txt)" stubs/java/marketserver/*.java || exit 1
	java -cp "$dir/classes:$(cat target/cp.txt)" -Djdk.net.hosts.file=stubs/hosts marketserver.MarketServer >"$dir/server.log" 2>&1 &
	echo $! >"$pid"
	for _ in $(seq 1 100); do
		if grep -q 'market server on' "$dir/server.log" && kill -0 "$(cat "$pid")" 2>/dev/null; then echo "market server started ($(cat "$pid")), log $dir/server.log"; exit 0; fi
		kill -0 "$(cat "$pid")" 2>/dev/null || break
		sleep 0.2
	done
	echo "market server did not start:" >&2; cat "$dir/server.log" >&2; exit 1 ;;
stop)
	[ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null; rm -f "$pid"; echo "market server stopped" ;;
restart)
	bash "$0" stop && bash "$0" start ;;
*)
	echo "usage: $0 start|stop|restart" >&2; exit 2 ;;
esac
