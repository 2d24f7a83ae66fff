package com.onegravity.sudoku.explainer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the hint HTML files (Java resources at the paths HintResource gives) and fills their
 * placeholders {0}, {1}, ... with the hint's cells, values and regions.
 */
public class HtmlLoader {

	public static String loadHtml(String path, Object... args) {
		String html;
		try (InputStream in = HtmlLoader.class.getResourceAsStream(path)) {
			if (in == null) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			html = out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
		for (int i = 0; i < args.length; i++) {
			html = html.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return html;
	}
}
