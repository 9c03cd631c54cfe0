// Stands in for the web services the app reads (AEMET, Yahoo weather, tides, Red Cross, beach photos): builds each reply from the request.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Values come from the request's ids and the date through a hash, so a page is the same all day. */
class Pages {
	// AEMET town sky codes, from clear to stormy, with their descriptions
	private static final int[] SKY = {11, 12, 17, 13, 14, 15, 16, 43, 44, 23, 24, 45, 25, 26, 51};
	private static final String[] SKY_TEXT = {"Despejado", "Poco nuboso", "Nubes altas", "Intervalos nubosos",
			"Nuboso", "Muy nuboso", "Cubierto", "Intervalos nubosos con lluvia escasa", "Nuboso con lluvia escasa",
			"Intervalos nubosos con lluvia", "Nuboso con lluvia", "Muy nuboso con lluvia escasa", "Muy nuboso con lluvia",
			"Cubierto con lluvia", "Intervalos nubosos con tormenta"};
	private static final String[] WIND = {"N", "NE", "E", "SE", "S", "SO", "O", "NO", "C"};
	private static final String[] BEACH_SKY = {"despejado", "poco nuboso", "nubes altas", "intervalos nubosos", "nuboso", "muy nuboso", "chubascos"};
	private static final String[] BEACH_WIND = {"flojo", "moderado", "fuerte"};
	private static final String[] BEACH_WAVES = {"débil", "moderado", "fuerte"};
	private static final int[] YAHOO_DAY = {32, 34, 30, 28, 26, 11, 39}, YAHOO_NIGHT = {31, 33, 29, 27, 26, 11, 39};
	private static final String[] YAHOO_TEXT = {"Sunny", "Fair", "Partly Cloudy", "Mostly Cloudy", "Cloudy", "Showers", "Scattered Thunderstorms"};
	private static final String[] DAYS = {"Lu", "Ma", "Mi", "Ju", "Vi", "Sa", "Do"};
	private static final String[] FLAGS = {"Verde", "Verde", "Verde", "Verde", "Amarilla", "Amarilla", "Roja"};
	private static final ZoneId MADRID = ZoneId.of("Europe/Madrid");
	// M2 period and a new moon (2000-01-06 18:14 UTC), in minutes
	private static final double M2 = 745.2363, NEW_MOON = Instant.parse("2000-01-06T18:14:00Z").getEpochSecond() / 60.0;

	/** {content type, body} for a request, or null for a 404. */
	static Object[] reply(String host, String path, String query) throws IOException {
		host = host.replaceFirst(":\\d+$", "");
		String m;
		if (host.equals("www.aemet.es")) {
			if ((m = match("/xml/municipios/localidad_(\\d+)\\.xml", path)) != null) return text("text/xml", aemetTown(m));
			if ((m = match("/xml/playas/play_v2_(\\d+)\\.xml", path)) != null) return text("text/xml", aemetBeach(m));
		} else if (host.equals("query.yahooapis.com") && path.equals("/v1/public/yql") && (m = match(".*woeid%3D(\\d+).*", query)) != null) {
			// The YQL statement is never parsed: any query holding woeid%3D and digits gets the
			// same one-result reply, whatever table or fields it asks for.
			return text("text/xml", yahoo(m, true));
		} else if (host.equals("weather.yahooapis.com") && path.equals("/forecastrss") && (m = match("(\\d+)", param(query, "w"))) != null) {
			// Only w is read; a u parameter is ignored, so units are always Celsius and km, while
			// Yahoo's feed gives Fahrenheit unless u=c is sent.
			return text("text/xml", yahoo(m, false));
		} else if (host.equals("calipso.puertos.es") && path.equals("/Mareas/Principal1.php")) {
			String st = param(query, "Estacion"), mo = param(query, "Month"), y = param(query, "Annus");
			if (st.matches("\\d{1,9}") && mo.matches("0?[1-9]|1[0-2]") && y.matches("\\d{4}")) return text("text/html", tides(st, Integer.parseInt(mo), Integer.parseInt(y)));
		} else if (host.equals("www.cruzroja.es")) {
			if (path.equals("/appjv/consPlayas/listaPlayas.do")) return text("text/html", crojaList());
			if (path.equals("/appjv/consPlayas/fichaPlaya.do") && (m = match("(\\d{1,9})", param(query, "id"))) != null) return text("text/html", crojaStation(m));
			if (path.startsWith("/pls/portal30/") && (m = match("(\\d{1,9})", param(query, "p_playa"))) != null) return text("text/html", crojaState(m));
		} else if (host.equals("servicio.mapama.gob.es") && (m = match("/imagenes/DGC/GuiaPlayasv2/(.+)", path)) != null) {
			// not image/*: the JDK's URL.getContent() would hand the app an ImageProducer instead of a stream
			return new Object[] {"application/octet-stream", photo(m)};
		}
		return null;
	}

	/** AEMET town forecast: 7 days from today; 6 periods the first 2 days, morning/afternoon the next 2, then the whole day. */
	static String aemetTown(String code) {
		LocalDate today = LocalDate.now();
		// Name and province are fixed text, "Municipio" plus the code and "España", where AEMET
		// gives the town's own name and province.
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root id=\"" + code + "\" version=\"1.0\">\n"
				+ "<origen><productor>Agencia Estatal de Meteorología - AEMET. Gobierno de España</productor><web>http://www.aemet.es</web><language>es</language></origen>\n"
				+ "<elaborado>" + today + "T07:00:00</elaborado>\n<nombre>Municipio " + code + "</nombre>\n<provincia>España</provincia>\n<prediccion>\n");
		for (int i = 0; i < 7; i++) {
			LocalDate d = today.plusDays(i);
			String k = code + d;
			String[] per = i < 2 ? new String[] {"00-12", "12-24", "00-06", "06-12", "12-18", "18-24"} : i < 4 ? new String[] {"00-12", "12-24"} : new String[] {"00-24"};
			int base = pick(k, 10);
			b.append("<dia fecha=\"").append(d).append("\">\n");
			StringBuilder rain = new StringBuilder(), snow = new StringBuilder(), sky = new StringBuilder(), wind = new StringBuilder(), gust = new StringBuilder();
			for (String p : per) {
				int s = Math.max(0, base + pick(k + p, 5) - 2);
				int w = pick(k + p + "w", WIND.length), v = w == 8 ? 0 : 5 + 5 * pick(k + p + "v", 5);
				rain.append(tag("prob_precipitacion", p, "" + (s < 7 ? 5 * pick(k + p + "p", 3) : Math.min(100, 10 * s - 40 + pick(k + p + "p", 10)))));
				snow.append(tag("cota_nieve_prov", p, ""));
				sky.append("<estado_cielo periodo=\"" + p + "\" descripcion=\"" + SKY_TEXT[s] + "\">" + SKY[s] + "</estado_cielo>\n");
				wind.append("<viento periodo=\"" + p + "\"><direccion>" + WIND[w] + "</direccion><velocidad>" + v + "</velocidad></viento>\n");
				gust.append(tag("racha_max", p, v >= 25 ? "" + (v + 20) : ""));
			}
			int max = (int) Math.round(21 + 7 * season(d)) + pick(k + "t", 5) - 2, min = max - 6 - pick(k + "m", 4);
			b.append(rain).append(snow).append(sky).append(wind).append(gust);
			b.append(range("temperatura", max, min, i < 2)).append(range("sens_termica", max, min - 1, i < 2));
			b.append(range("humedad_relativa", 85 + pick(k + "h", 10), 45 + pick(k + "l", 20), i < 2));
			if (i < 5) b.append("<uv_max>").append((int) Math.round(5 + 3 * season(d))).append("</uv_max>\n");
			b.append("</dia>\n");
		}
		return b.append("</prediccion>\n</root>\n").toString();
	}

	/** AEMET beach forecast: today and the next 2 days, each a morning (1) and afternoon (2) value. */
	static String aemetBeach(String number) {
		LocalDate today = LocalDate.now();
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root id=\"" + number + "\" version=\"1.0\">\n"
				+ "<origen><productor>Agencia Estatal de Meteorología - AEMET. Gobierno de España</productor><web>http://www.aemet.es</web><language>es</language></origen>\n"
				+ "<elaborado>" + today + "T07:00:00</elaborado>\n<nombre>Playa " + number + "</nombre>\n<localidad>" + number.substring(0, Math.min(5, number.length())) + "</localidad>\n<prediccion>\n");
		for (int i = 0; i < 3; i++) {
			LocalDate d = today.plusDays(i);
			String k = number + d;
			int c1 = pick(k + "c1", BEACH_SKY.length), c2 = pick(k + "c2", BEACH_SKY.length);
			int v1 = level(k + "v1"), v2 = level(k + "v2"), o1 = Math.min(2, v1 + pick(k + "o1", 2)), o2 = Math.min(2, v2 + pick(k + "o2", 2));
			int t = (int) Math.round(24 + 6 * season(d)) + pick(k + "t", 4) - 1;
			int water = (int) Math.round(18 + 4 * season(d.minusDays(30))) + pick(number, 3);
			b.append("<dia fecha=\"").append(d.format(DateTimeFormatter.BASIC_ISO_DATE)).append("\">\n")
					.append(pair("estado_cielo", 100 + 10 * c1, BEACH_SKY[c1], 100 + 10 * c2, BEACH_SKY[c2]))
					.append(pair("viento", 210 + 10 * v1, BEACH_WIND[v1], 210 + 10 * v2, BEACH_WIND[v2]))
					.append(pair("oleaje", 310 + 10 * o1, BEACH_WAVES[o1], 310 + 10 * o2, BEACH_WAVES[o2]))
					.append("<t_maxima valor1=\"").append(t).append("\"/>\n")
					.append("<s_termica valor1=\"").append(t < 20 ? 440 : t < 27 ? 450 : 460).append("\" descripcion1=\"").append(t < 20 ? "fresco" : t < 27 ? "suave" : "calor agradable").append("\"/>\n")
					.append("<t_agua valor1=\"").append(water).append("\"/>\n")
					.append("<uv_max valor1=\"").append((int) Math.round(6 + 3 * season(d))).append("\"/>\n</dia>\n");
		}
		return b.append("</prediccion>\n</root>\n").toString();
	}

	/** Yahoo weather for a woeid: now, 5 days of forecast, sunrise and sunset (Spain, about 40N). */
	static String yahoo(String woeid, boolean yql) {
		ZonedDateTime now = ZonedDateTime.now(MADRID);
		LocalDate today = now.toLocalDate();
		// Sunrise and sunset use a day length for about 40N and a solar noon at 12:15 UTC for
		// every woeid, so unlike Yahoo's they do not follow the place.
		long half = Math.round((12 + 2.9 * Math.sin(2 * Math.PI * (today.getDayOfYear() - 80) / 365.0)) * 30);
		ZonedDateTime noon = today.atTime(12, 15).atZone(ZoneOffset.UTC).withZoneSameInstant(MADRID);
		ZonedDateTime rise = noon.minusMinutes(half), set = noon.plusMinutes(half);
		boolean day = now.isAfter(rise) && now.isBefore(set);
		String k = woeid + today;
		int c = pick(k, YAHOO_DAY.length), code = day ? YAHOO_DAY[c] : YAHOO_NIGHT[c];
		int high = (int) Math.round(21 + 7 * season(today)) + pick(k + "t", 5) - 2, low = high - 7 - pick(k + "m", 4);
		int temp = low + (int) Math.round((high - low) * Math.max(0, Math.sin(Math.PI * (now.getHour() - 6) / 16.0)));
		String built = ampm(now.truncatedTo(ChronoUnit.HOURS), "EEE, d MMM yyyy h:mm a z");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		b.append(yql ? "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"1\" yahoo:created=\"" + now.withZoneSameInstant(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toInstant() + "\" yahoo:lang=\"en-US\"><results>\n" : "<rss version=\"2.0\">\n");
		// Language, visibility and units are fixed, and geo:lat and geo:long are hashed from the
		// woeid into 36.00 to 42.99 N and 9.00 W to 2.99 E, not the place's real position.
		b.append("<channel xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\" xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\">\n<title>Yahoo! Weather - ")
				.append(woeid).append("</title>\n<language>en-us</language>\n<lastBuildDate>").append(built).append("</lastBuildDate>\n<ttl>60</ttl>\n")
				.append("<yweather:units distance=\"km\" pressure=\"mb\" speed=\"km/h\" temperature=\"C\"/>\n")
				.append("<yweather:wind chill=\"").append(temp).append("\" direction=\"").append(10 * pick(k + "d", 36)).append("\" speed=\"")
				.append(String.format(Locale.ROOT, "%.2f", (3 + pick(k + "s", 20)) * 1.609344)).append("\"/>\n")
				.append("<yweather:atmosphere humidity=\"").append(50 + pick(k + "h", 40)).append("\" pressure=\"").append(1005 + pick(k + "p", 20))
				.append(".0\" rising=\"").append(pick(k + "r", 3)).append("\" visibility=\"9.99\"/>\n")
				.append("<yweather:astronomy sunrise=\"").append(ampm(rise, "h:mm a")).append("\" sunset=\"").append(ampm(set, "h:mm a")).append("\"/>\n")
				.append("<item>\n<title>Conditions at ").append(built).append("</title>\n<geo:lat>").append(String.format(Locale.ROOT, "%.2f", 36 + pick(woeid, 700) / 100.0))
				.append("</geo:lat>\n<geo:long>").append(String.format(Locale.ROOT, "%.2f", -9 + pick(woeid + "x", 1200) / 100.0)).append("</geo:long>\n<pubDate>").append(built).append("</pubDate>\n")
				.append("<yweather:condition code=\"").append(code).append("\" date=\"").append(built).append("\" temp=\"").append(temp)
				.append("\" text=\"").append(!day && c == 0 ? "Clear" : YAHOO_TEXT[c]).append("\"/>\n");
		for (int i = 0; i < 5; i++) {
			LocalDate d = today.plusDays(i);
			String kd = woeid + d;
			int cd = pick(kd, YAHOO_DAY.length), hd = (int) Math.round(21 + 7 * season(d)) + pick(kd + "t", 5) - 2;
			b.append("<yweather:forecast code=\"").append(YAHOO_DAY[cd]).append("\" date=\"").append(d.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US)))
					.append("\" day=\"").append(d.format(DateTimeFormatter.ofPattern("EEE", Locale.US))).append("\" high=\"").append(hd)
					.append("\" low=\"").append(hd - 7 - pick(kd + "m", 4)).append("\" text=\"").append(YAHOO_TEXT[cd]).append("\"/>\n");
		}
		return b.append("</item>\n</channel>\n").append(yql ? "</results></query>\n" : "</rss>\n").toString();
	}

	/**
	 * The tide service's month page: one table a day (title cells with the weekday and the day, high
	 * tides in "Par" cells, low tides in "Impar" cells, time GMT then height in m). Model: semidiurnal
	 * M2 from a phase given by the station code, springs 1.5 days after new and full moon (+-25%),
	 * amplitude by the puertos table's codes: 0.1-0.2 m in the Mediterranean (3117-3133), 0.4-0.6 m
	 * in the Strait (3114-3116), 1.1-1.7 m elsewhere (Atlantic).
	 */
	static String tides(String station, int month, int year) {
		YearMonth ym = YearMonth.of(year, month);
		int c = Integer.parseInt(station);
		double amp = (c >= 3117 && c <= 3133 ? 0.12 : c >= 3114 && c <= 3116 ? 0.4 : 1.1) * (1 + pick(station + "a", 50) / 100.0);
		double zero = 1.3 * amp + 0.1, phase = pick(station, 745);
		StringBuilder b = new StringBuilder("<html><head><title>Predicción de mareas</title></head><body>\n<table><tr><td class=\"TextoGrisPuertos\">Predicción de mareas. Estación "
				+ station + ", " + ym + ". Horas en GMT, alturas en metros sobre el cero del puerto.</td></tr></table>\n<table>\n<tr>");
		for (int d = 1; d <= ym.lengthOfMonth(); d++) {
			LocalDate date = ym.atDay(d);
			double from = date.toEpochDay() * 1440.0;
			StringBuilder high = new StringBuilder(), low = new StringBuilder();
			for (long n = (long) Math.ceil((from - phase) / (M2 / 2)); phase + n * M2 / 2 < from + 1440; n++) {
				double t = phase + n * M2 / 2;
				// Only M2 with a spring-neap factor is modelled: extremes come every 372.6 minutes
				// (3 or 4 a day), highs and lows mirror each other around zero, and the daily
				// inequality a full harmonic prediction shows is absent.
				double h = amp * (1 + 0.25 * Math.cos(2 * Math.PI * (t - NEW_MOON - 2160) / (29.5306 * 720)));
				int min = (int) (t - from);
				String cls = n % 2 == 0 ? "CeldaDatoParGris" : "CeldaDatoImparGris";
				(n % 2 == 0 ? high : low).append("<td class=\"" + cls + "\">" + String.format(Locale.ROOT, "%02d:%02d", min / 60, min % 60) + "</td><td class=\""
						+ cls + "\">" + String.format(Locale.ROOT, "%.2f", n % 2 == 0 ? zero + h : zero - h) + "</td>");
			}
			b.append("<td><table><tr><td class=\"CeldaTituloDiaria1Gris\">" + DAYS[date.getDayOfWeek().getValue() - 1] + "</td><td class=\"CeldaTituloDiaria1Gris\">" + d
					+ "</td></tr>\n<tr><td>Pleamar</td>" + high + "</tr>\n<tr><td>Bajamar</td>" + low + "</tr></table>\n</td>");
			if (date.getDayOfWeek() == DayOfWeek.SUNDAY) b.append("</tr>\n<tr>");
		}
		return b.append("</tr>\n</table>\n<p class=\"TextoGrisPie\">Predicción astronómica: no incluye efectos meteorológicos.</p>\n</body></html>\n").toString();
	}

	/** Red Cross list: stations 1-499 that report today (about 5 in 6). */
	static String crojaList() {
		StringBuilder b = new StringBuilder("<html><head><title>Cruz Roja - Playas</title></head><body>\n<h2 class=\"tit_seccion_lista_playas\">Playas con servicio de Cruz Roja</h2>\n<table>\n");
		// Entries are labelled "Puesto" plus the number, not with the beach names the real list
		// carries.
		for (int id = 1; id < 500; id++) {
			if (reports("" + id)) b.append("<tr><td>Puesto ").append(id).append("</td><td><input type=\"button\" class=\"boton\" onclick=\"irFichaPlaya(").append(id).append(");\" value=\"Ver ficha\" /></td></tr>\n");
		}
		return b.append("</table>\n<form name=\"ConsultaInicioFormBean\" method=\"post\" action=\"listaPlayas.do\"></form>\n</body></html>\n").toString();
	}

	/** Red Cross station page: flag (none for a station that does not report today) and lifeguard data. */
	static String crojaStation(String id) {
		String k = id + LocalDate.now();
		String[][] rows = {{"Bandera", "<img src=\"/appjv/img/bandera.gif\" alt=\"" + (reports(id) ? flag(id) : "No hay información") + "\" />"},
				{"Bandera Azul", yes(id + "ba")}, {"Sello AENOR ISO 9001", yes(id + "q")}, {"Sello AENOR ISO 14001", yes(id + "e")},
				{"Número de Puestos", "" + (1 + pick(id + "p", 3))}, {"Sillas de Proximidad", "" + pick(id + "s", 4)},
				{"Torres de Vigilancia", "" + (1 + pick(id + "t", 4))}, {"Torres de Intervención", "" + pick(id + "i", 3)},
				{"Medusas", pick(k + "m", 5) == 0 ? "Presencia" : "Ausencia"}, {"Servicio Ayuda Baño", yes(id + "ab")}, {"Atención", "" + pick(k + "at", 8)}};
		StringBuilder b = new StringBuilder("<html><head><title>Cruz Roja - Ficha de playa</title></head><body>\n<div id=\"capaFicha\">\n<ul>\n");
		for (String[] r : rows) b.append("<li class=\"fichaPlayaLabel\">").append(r[0]).append(":</li><li class=\"fichaPlayaValue\">").append(r[1]).append("</li>\n");
		return b.append("</ul>\n</div>\n<div id=\"capaFichaDer\"><p>Puesto ").append(id).append("</p></div>\n</body></html>\n").toString();
	}

	/** Red Cross state page for a beach. */
	static String crojaState(String beach) {
		String k = beach + LocalDate.now();
		return "<html><head><title>Cruz Roja - Estado de las playas</title></head><body>\n<table>\n<tr><td class=\"tah11\">Playa:</td><td class=\"tah8\" colspan=\"2\">Playa " + beach + "</td></tr>\n"
				+ "<tr><td class=\"tah11\">Bandera:</td><td class=\"tah8\">" + flag(beach) + "</td></tr>\n"
				+ "<tr><td class=\"tah11\">Estado del mar:</td><td class=\"tah8\">" + new String[] {"Calma", "Marejadilla", "Marejada"}[level(k + "o")] + "</td></tr>\n"
				+ "<tr><td class=\"tah11\">Medusas:</td><td class=\"tah8\">" + (pick(k + "m", 5) == 0 ? "Presencia" : "Ausencia") + "</td></tr>\n"
				+ "<tr><td class=\"tah11\">Consejo:</td><td class=\"tah8\">Báñese en las zonas vigiladas.</td></tr>\n</table>\n</body></html>\n";
	}

	/** A 320x200 PNG of sky, sea and sand in shades given by the file name. */
	static byte[] photo(String file) throws IOException {
		int s = pick(file, 40), w = pick(file + "w", 40);
		int[] bands = {(120 + s) << 16 | (180 + s) << 8 | 235, (20 + w) << 16 | (90 + w) << 8 | (150 + w), 225 << 16 | (200 - s) << 8 | (150 - s)};
		// Any file name, whatever its extension, yields this PNG of three flat bands instead of
		// the beach photo the real server holds.
		BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 320; x++) img.setRGB(x, y, bands[y < 80 ? 0 : y < 140 ? 1 : 2]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static int pick(String key, int n) {
		int h = key.hashCode() * 0x9E3779B1;
		h ^= h >>> 15;
		h *= 0x85EBCA6B;
		h ^= h >>> 13;
		return Math.floorMod(h, n);
	}

	/** -1 in late January to 1 in late July. */
	private static double season(LocalDate d) {
		return -Math.cos(2 * Math.PI * (d.getDayOfYear() - 20) / 365.0);
	}

	private static int level(String key) {
		return new int[] {0, 0, 0, 1, 1, 2}[pick(key, 6)];
	}

	private static boolean reports(String id) {
		return pick(id + LocalDate.now() + "cr", 6) != 0;
	}

	private static String flag(String id) {
		return FLAGS[pick(id + LocalDate.now(), FLAGS.length)];
	}

	private static String yes(String key) {
		return pick(key, 2) == 0 ? "Sí" : "No";
	}

	private static String tag(String name, String period, String text) {
		return "<" + name + " periodo=\"" + period + "\">" + text + "</" + name + ">\n";
	}

	private static String range(String name, int max, int min, boolean hours) {
		String s = "<" + name + "><maxima>" + max + "</maxima><minima>" + min + "</minima>";
		if (hours) s += "<dato hora=\"6\">" + min + "</dato><dato hora=\"12\">" + (max - 1) + "</dato><dato hora=\"18\">" + max + "</dato><dato hora=\"24\">" + (max + min) / 2 + "</dato>";
		return s + "</" + name + ">\n";
	}

	private static String pair(String name, int f1, String d1, int f2, String d2) {
		return "<" + name + " f1=\"" + f1 + "\" descripcion1=\"" + d1 + "\" f2=\"" + f2 + "\" descripcion2=\"" + d2 + "\"/>\n";
	}

	/** Yahoo's "7:45 am" style: lower-case am/pm. */
	private static String ampm(ZonedDateTime t, String pattern) {
		String s = t.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
		return s.replace(" AM", " am").replace(" PM", " pm");
	}

	private static String param(String query, String name) {
		for (String p : query.split("&")) {
			if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
		}
		return "";
	}

	private static String match(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.matches() ? m.group(1) : null;
	}

	private static Object[] text(String type, String body) {
		return new Object[] {type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8)};
	}
}
