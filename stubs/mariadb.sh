#!/usr/bin/env bash
# Stand-in for the Sybase ASE server that the library was written for: a local MariaDB server
# from Debian's packages, on 127.0.0.1, with the database and the user of the tests and the example.
# Settings: DB_PORT (3306), DB_NAME (backend), DB_USER (backend), DB_PASSWORD (backend), DB_DATADIR.
# Does nothing when the server already answers.
set -euo pipefail
port=${DB_PORT:-3306}
name=${DB_NAME:-backend}
user=${DB_USER:-backend}
password=${DB_PASSWORD:-backend}
datadir=${DB_DATADIR:-/tmp/backend-mariadb}
socket=$datadir/mysqld.sock
client() { mariadb --protocol=socket --socket="$socket" -uroot "$@"; }

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
PATH=$PATH:/usr/sbin

if client -e 'SELECT 1' >/dev/null 2>&1; then
  exit 0
fi
if [ ! -d "$datadir/mysql" ]; then
  mkdir -p "$datadir"
  mariadb-install-db --user=root --datadir="$datadir" --auth-root-authentication-method=normal >/dev/null
fi
nohup mariadbd --user=root --datadir="$datadir" --socket="$socket" --bind-address=127.0.0.1 --port="$port" \
  --pid-file="$datadir/mysqld.pid" --log-error="$datadir/error.log" >/dev/null 2>&1 &
for _ in $(seq 1 60); do
  client -e 'SELECT 1' >/dev/null 2>&1 && break
  sleep 1
done
client <<SQL
CREATE DATABASE IF NOT EXISTS \`$name\`;
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON *.* TO '$user'@'127.0.0.1';
GRANT ALL PRIVILEGES ON *.* TO '$user'@'localhost';
SQL
