#!/bin/bash
# Creates the LANTANIX database named in src/main/resources/config/datasource.properties (or in DB_NAME) when it is
# missing and loads schema.sql and seed.sql into it. With --reset it drops and loads it anew.
set -e
here=$(cd "$(dirname "$0")" && pwd)
prop() { sed -n "s/^$1=//p" "$here/src/main/resources/config/datasource.properties"; }
export PGHOST=$(prop db.host) PGPORT=$(prop db.port) PGUSER=$(prop db.user) PGPASSWORD=$(prop db.password)
db=${DB_NAME:-$(prop db.name)}
psql="psql -q -v ON_ERROR_STOP=1"
if [ "$1" = "--reset" ]; then $psql -d postgres -c "drop database if exists $db"; fi
if [ -z "$($psql -d postgres -Atc "select 1 from pg_database where datname = '$db'")" ]; then
	$psql -d postgres -c "create database $db encoding 'UTF8' template template0"
	$psql -d "$db" -f "$here/src/main/resources/db/schema.sql" -f "$here/src/main/resources/db/seed.sql"
	echo "database $db created and loaded"
fi
