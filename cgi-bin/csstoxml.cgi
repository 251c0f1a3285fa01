#!/bin/sh
# CGI start: hands the web server's QUERY_STRING (url=...&media=...) to the program as cgi.query_string.
echo "Content-Type: text/xml"
echo
exec java -Dcgi.query_string="$QUERY_STRING" -jar "$(dirname "$0")/../target/csstoxml.jar"
