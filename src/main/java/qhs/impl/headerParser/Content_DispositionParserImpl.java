package qhs.impl.headerParser;

import app.codec.DispositionScanner;
import qhs.interfaces.headerParser.Content_DispositionParser;

/**
 * Parses the disposition type and the name and filename parameters. It keeps only start and end
 * indexes into the input, as half-open ranges. The parser is DispositionScanner's; parse with scan.
 */
public class Content_DispositionParserImpl extends DispositionScanner implements Content_DispositionParser {
	private static void ReadMe(){
		/*
			Content-Disposition := "Content-Disposition" ":" disposition-type (*LWS ";" *LWS parameter)
			disposition-type := ("attachment" | "inline") / token
			parameter := ("filename" | "name" | token) "=" (token / quoted-string)
						 name-parameter   filename-parameter
		 */
	}
}
