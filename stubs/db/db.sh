# Control script of the database stand-in: a local PostgreSQL 15 server that plays
# the database server's job scheduler (the DBMS_SCHEDULER package and its
# ALL_SCHEDULER_* views) for the plug-in's tests and manual runs.
#
# Usage: bash db.sh start | stop | reload | psql [psql arguments...]
#   start   create the cluster if missing, start it (or find it running), create
#           the role and the database if missing, then load the schema afresh
#   stop    stop the server
#   reload  load the schema afresh into the running server (a clean, seeded database)
#   psql    run psql connected as the scheduler user to the scheduler database
#
# Settings (environment, with defaults):
#   SCHEDULER_DB_PORT      54329
#   SCHEDULER_DB_USER      DEMO   (an upper-case role, so that USER returns DEMO)
#   SCHEDULER_DB_PASSWORD  demo
#   SCHEDULER_DB_NAME      scheduler
#   SCHEDULER_DB_DIR       /tmp/scheduler-db   (data/, socket/ and server.log inside)
set -euo pipefail

HERE=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
PGBIN=/usr/lib/postgresql/15/bin

PORT=${SCHEDULER_DB_PORT:-54329}
DB_USER=${SCHEDULER_DB_USER:-DEMO}
DB_PASSWORD=${SCHEDULER_DB_PASSWORD:-demo}
DB_NAME=${SCHEDULER_DB_NAME:-scheduler}
BASE=${SCHEDULER_DB_DIR:-/tmp/scheduler-db}
DATA=$BASE/data
SOCKDIR=$BASE/socket
LOG=$BASE/server.log
HOST=127.0.0.1

die() { echo "db.sh: $*" >&2; exit 1; }

[ -x "$PGBIN/pg_ctl" ] || die "PostgreSQL 15 not found in $PGBIN (Debian package postgresql-15)"

# initdb and pg_ctl refuse to run as root: as root they run as the postgres OS user.
as_pg() {
    if [ "$(id -u)" -eq 0 ]; then
        (cd "$BASE" && runuser -u postgres -- "$@")
    else
        "$@"
    fi
}

running() {
    [ -f "$DATA/PG_VERSION" ] && as_pg "$PGBIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1
}

# psql as the cluster's bootstrap superuser over the socket (role and database set-up).
psql_admin() {
    "$PGBIN/psql" -X -q -v ON_ERROR_STOP=1 -h "$SOCKDIR" -p "$PORT" -U postgres -d postgres "$@"
}

# psql as the scheduler user over TCP, as the plug-in connects.
psql_user() {
    PGPASSWORD=$DB_PASSWORD "$PGBIN/psql" -X -h "$HOST" -p "$PORT" -U "$DB_USER" -d "$DB_NAME" "$@"
}

ensure_dirs() {
    mkdir -p "$BASE" "$SOCKDIR"
    if [ "$(id -u)" -eq 0 ]; then
        chown -R postgres:postgres "$BASE"
    fi
}

init_cluster() {
    ensure_dirs
    if [ ! -f "$DATA/PG_VERSION" ]; then
        echo "db.sh: creating cluster in $DATA"
        as_pg "$PGBIN/initdb" -D "$DATA" -U postgres -E UTF8 --locale=C \
            --auth-local=trust --auth-host=trust >"$BASE/initdb.log" 2>&1 \
            || { cat "$BASE/initdb.log" >&2; die "initdb failed"; }
        if [ "$(id -u)" -eq 0 ]; then
            chown -R postgres:postgres "$BASE"
        fi
    fi
}

wait_ready() {
    local i
    for i in $(seq 1 60); do
        if "$PGBIN/pg_isready" -q -h "$HOST" -p "$PORT" -d postgres; then
            return 0
        fi
        sleep 1
    done
    die "server on $HOST:$PORT does not accept connections (see $LOG)"
}

start_server() {
    echo "db.sh: starting server on $HOST:$PORT"
    as_pg "$PGBIN/pg_ctl" -D "$DATA" -l "$LOG" -w -t 60 \
        -o "-c listen_addresses=$HOST -c port=$PORT -c unix_socket_directories=$SOCKDIR" \
        start >/dev/null || { tail -n 20 "$LOG" >&2 || true; die "server did not start"; }
}

ensure_role_and_db() {
    psql_admin -v u="$DB_USER" -v pw="$DB_PASSWORD" -v db="$DB_NAME" <<'SQL'
SELECT format('CREATE ROLE %I', :'u')
 WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
ALTER ROLE :"u" LOGIN SUPERUSER PASSWORD :'pw';
SELECT format('CREATE DATABASE %I OWNER %I ENCODING %L TEMPLATE template0', :'db', :'u', 'UTF8')
 WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db') \gexec
ALTER DATABASE :"db" OWNER TO :"u";
SQL
}

load_schema() {
    local files=() f
    for f in "$HERE"/*.sql; do
        files+=(-f "$f")
    done
    [ ${#files[@]} -gt 0 ] || die "no schema files in $HERE"
    echo "db.sh: loading schema into $DB_NAME as $DB_USER"
    psql_user -q -v ON_ERROR_STOP=1 --single-transaction "${files[@]}" >/dev/null
}

cmd=${1:-}
[ $# -gt 0 ] && shift
case "$cmd" in
    start)
        init_cluster
        if running; then
            echo "db.sh: server already running"
        else
            start_server
        fi
        wait_ready
        ensure_role_and_db
        load_schema
        echo "db.sh: ready: jdbc:postgresql://$HOST:$PORT/$DB_NAME user $DB_USER"
        ;;
    stop)
        if running; then
            as_pg "$PGBIN/pg_ctl" -D "$DATA" -m fast -w -t 60 stop >/dev/null
            echo "db.sh: server stopped"
        else
            echo "db.sh: server not running"
        fi
        ;;
    reload)
        running || die "server not running (use: db.sh start)"
        wait_ready
        load_schema
        ;;
    psql)
        running || die "server not running (use: db.sh start)"
        exec env PGPASSWORD="$DB_PASSWORD" "$PGBIN/psql" -X -h "$HOST" -p "$PORT" -U "$DB_USER" -d "$DB_NAME" "$@"
        ;;
    *)
        echo "usage: $0 start | stop | reload | psql [args...]" >&2
        exit 2
        ;;
esac
