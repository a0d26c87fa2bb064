#!/bin/sh
# Stand-in for the Kaskad import program, which the centre runs as C:/PortretXML/_.bat: it loads the
# portraits and photos exported by the 'Каскад' system into the database and writes its protocol to
# log.txt beside it. That program is not part of this project and is not rebuilt here: this stand-in
# loads nothing. It adds to log.txt when it ran and which files wait in its folder, so that
# ImportSPController (setting kaskad.dir pointed at this folder) can start it and show and clear its protocol.
cd "$(dirname "$0")" || exit 1
{
	echo "$(date '+%d.%m.%Y %H:%M:%S') Импорт 'Каскад' (заглушка): данные не загружаются."
	for f in *; do
		[ "$f" != "_.bat" ] && [ "$f" != "log.txt" ] && [ -f "$f" ] && echo "  файл в папке: $f"
	done
} >> log.txt
exit 0
