package com.RenvaVia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.lwjgl.util.vector.Vector3f;

/**
 * The articles of one map file, in the order the file lists them.
 */
public class Map extends ArrayList<Article> {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads a "#DanMapFormat" header, then one article a line: its file, then pos, angle and scale,
	 * all split by backslashes, as in "res/RenvaVia/models/lightPole.dmf\0\0\5\0\0\0\1\1\1". A .dmf
	 * file is loaded as an Article, any other file as a HeightMap image. A missing file prints its
	 * exception and leaves the map empty.
	 */
	public static Map LoadMap(String filePath) {
		Map map = new Map();
		try {
			BufferedReader bR = new BufferedReader(new FileReader(new File(filePath)));
			String line = bR.readLine();
			// The first line must be exactly the header; any other first line ends the loop at
			// once and the map stays empty.
			for (short lineId = 0; line != null && (lineId != 0 || line.equals("#DanMapFormat")); lineId++, line = bR.readLine()) {
				if (lineId > 0) {
					// split takes a regular expression, so one literal backslash is written as
					// four in source.
					String[] values = line.split("\\\\");
					Vector3f pos = new Vector3f(Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
					Vector3f angle = new Vector3f(Float.parseFloat(values[4]), Float.parseFloat(values[5]), Float.parseFloat(values[6]));
					Vector3f scale = new Vector3f(Float.parseFloat(values[7]), Float.parseFloat(values[8]), Float.parseFloat(values[9]));
					if (values[0].endsWith(".dmf")) {
						map.add(new Article(values[0], pos, angle, scale));
					} else {
						map.add(new HeightMap(values[0], pos, angle, scale));
					}
				}
			}
			bR.close();
		} catch (Exception e) {
			// A parse or index error on any line also lands here, and the articles read before it
			// stay in the map.
			e.printStackTrace();
		}
		return map;
	}
}
