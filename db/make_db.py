# Makes src/main/assets/databases/DBplayas1.db, the beach database the app copies on first start.
# Towns (real INE codes) and tide ports in towns.csv / puertos.csv are real places with approximate
# coordinates; beach names and attributes are generated samples (fixed seed) around those towns.
import csv, math, os, random, sqlite3, unicodedata

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'assets', 'databases', 'DBplayas1.db')
BEACHES = 3400  # getSortedNearBeaches reads rows 1..3400 without a guard

# INE province code -> region, province, phone prefix
PROV = {'03': ('Comunitat Valenciana', 'Alicante', '965'), '04': ('Andalucía', 'Almería', '950'),
	'07': ('Illes Balears', 'Illes Balears', '971'), '08': ('Cataluña', 'Barcelona', '93'),
	'11': ('Andalucía', 'Cádiz', '956'), '12': ('Comunitat Valenciana', 'Castellón', '964'),
	'15': ('Galicia', 'A Coruña', '981'), '17': ('Cataluña', 'Girona', '972'),
	'18': ('Andalucía', 'Granada', '958'), '20': ('País Vasco', 'Gipuzkoa', '943'),
	'21': ('Andalucía', 'Huelva', '959'), '27': ('Galicia', 'Lugo', '982'),
	'29': ('Andalucía', 'Málaga', '952'), '30': ('Región de Murcia', 'Murcia', '968'),
	'33': ('Principado de Asturias', 'Asturias', '985'), '35': ('Canarias', 'Las Palmas', '928'),
	'36': ('Galicia', 'Pontevedra', '986'), '38': ('Canarias', 'Santa Cruz de Tenerife', '922'),
	'39': ('Cantabria', 'Cantabria', '942'), '43': ('Cataluña', 'Tarragona', '977'),
	'46': ('Comunitat Valenciana', 'Valencia', '96'), '48': ('País Vasco', 'Bizkaia', '94'),
	'51': ('Ceuta', 'Ceuta', '956'), '52': ('Melilla', 'Melilla', '952')}
WORDS = ['El Faro', 'La Torre', 'Los Pinos', 'Las Dunas', 'El Arenal', 'La Caleta', 'El Castillo', 'La Ermita',
	'Los Molinos', 'El Cristo', 'San Juan', 'Santa María', 'El Puerto', 'La Barra', 'Las Rocas', 'El Cantal',
	'La Fuente', 'Los Álamos', 'El Palmeral', 'La Concha', 'Poniente', 'Levante', 'El Sardinal', 'La Ribera',
	'Los Boliches', 'El Bajondillo', 'La Punta', 'El Rompeolas', 'Las Salinas', 'El Muelle', 'La Almadraba',
	'El Pinar', 'La Glorieta', 'Los Escollos', 'El Morro', 'La Atalaya', 'El Carmen', 'San Telmo', 'El Cubo', 'La Marina']
FORMS = ['Playa de {}', 'Playa {}', 'Cala {}', '{}']
YESNO = [13, 17, 18, 19, 25, 27, 29, 32, 33, 35, 37, 38, 40, 42, 43, 44, 45, 46, 47, 48, 49, 54, 55, 72]
NAMES = {0: 'Comunidad', 1: 'Provincia', 2: 'Isla', 3: 'Municipio', 4: 'Codigo_INE', 5: '_id', 6: 'Nombre',
	7: 'Descripcion', 8: 'Longitud', 9: 'Anchura', 11: 'Ocupacion', 12: 'Urbanizacion', 13: 'Paseo_maritimo',
	15: 'Tipo_arena', 16: 'Condiciones_bano', 17: 'Zona_fondeo', 18: 'Nudismo', 19: 'Vegetacion',
	25: 'Bandera_azul', 27: 'Equipo_voluntarios', 29: 'Auxilio_salvamento', 31: 'Acceso',
	32: 'Acceso_discapacitados', 33: 'Aparcamiento_discapacitados', 34: 'Carretera', 35: 'Autobus',
	37: 'Aparcamiento', 38: 'Pasarela', 40: 'Aseos', 42: 'Duchas', 43: 'Telefonos', 44: 'Papeleras',
	45: 'Limpieza', 46: 'Alquiler_sombrillas', 47: 'Alquiler_hamacas', 48: 'Alquiler_nautico',
	49: 'Oficina_turismo', 54: 'Club_nautico', 55: 'Submarinismo', 57: 'Observaciones', 61: 'Long_', 62: 'Lat',
	65: 'Hospital', 66: 'Hospital_direccion', 67: 'Hospital_telefono', 68: 'Hospital_distancia',
	72: 'Zona_protegida', 74: 'Foto', 75: 'Lat_rad', 76: 'Long_rad', 77: 'aemet_pl_url', 78: 'Puerto',
	79: 'Windguru', 80: 'Aemet_municipio', 81: 'Magicseaweed', 82: 'Yahoo_woeid', 83: 'Croja'}
COLS = [NAMES.get(i, 'col_%d' % i) for i in range(84)]


def ascii(s):
	return unicodedata.normalize('NFKD', s).encode('ascii', 'ignore').decode()


def slug(s, sep='-'):
	return sep.join(''.join(c if c.isalnum() else ' ' for c in ascii(s)).split())


def km(lat1, lon1, lat2, lon2):
	p = math.pi / 180
	a = math.sin((lat2 - lat1) * p / 2) ** 2 + math.cos(lat1 * p) * math.cos(lat2 * p) * math.sin((lon2 - lon1) * p / 2) ** 2
	return 12742 * math.asin(math.sqrt(a))


def dms(v, pos, neg):
	a = abs(v)
	d = int(a)
	m = int((a - d) * 60)
	s = (a - d - m / 60.0) * 3600
	return ("%d° %02d' %05.2f'' %s" % (d, m, s, pos if v >= 0 else neg)).replace('.', ',')


def rows(name):
	with open(os.path.join(HERE, name), encoding='utf-8') as f:
		return list(csv.DictReader(f))


rng = random.Random(2013)
towns, ports = rows('towns.csv'), rows('puertos.csv')
counts = [BEACHES // len(towns)] * len(towns)
for i in rng.sample(range(len(towns)), BEACHES % len(towns)):
	counts[i] += 1

beaches, croja, wind, magic, yahoo = [], [], [], [], []
for ti, (t, n) in enumerate(zip(towns, counts)):
	region, prov, phone = PROV[t['ine'][:2]]
	town, tlat, tlon = t['town'], float(t['lat']), float(t['lon'])
	wind.append((40001 + ti, 'Spain - ' + town))
	magic.append((101 + ti, town, '%s-Surf-Guide/%d/' % (slug(town), 101 + ti)))
	yahoo.append((760001 + ti, town + ', ES'))
	hospital = rng.choice(['Hospital de ', 'Hospital Comarcal de ', 'Centro de Salud de ']) + town
	address = 'Avenida de la Constitución, %d, %s' % (rng.randint(1, 120), town)
	tel = phone + ''.join(rng.choice('0123456789') for _ in range(9 - len(phone)))
	tel = '%s %s %s' % (tel[:3], tel[3:6], tel[6:])
	# towns.csv follows the coast: spread the beaches along the line through the neighbouring towns
	near = [o for o in towns[max(ti - 1, 0):ti + 2] if 0 < km(tlat, tlon, float(o['lat']), float(o['lon'])) < 40]
	a, b = near if len(near) == 2 else (near[0], t) if near else (t, t)
	dy, dx = float(b['lat']) - float(a['lat']), (float(b['lon']) - float(a['lon'])) * math.cos(tlat * math.pi / 180)
	if dx == dy == 0:
		angle = rng.uniform(0, 2 * math.pi)
		dy, dx = math.sin(angle), math.cos(angle)
	norm = math.hypot(dx, dy)
	dy, dx = dy / norm, dx / norm
	reach = min([1.5 if not near else 3.0] + [0.4 * km(tlat, tlon, float(o['lat']), float(o['lon'])) for o in near])
	for k, word in enumerate(rng.sample(WORDS, n), 1):
		bid = len(beaches) + 1
		name = rng.choice(FORMS).format(word)
		t_km, n_km = rng.uniform(-reach, reach), rng.uniform(-0.2, 0.2)
		lat = tlat + (t_km * dy - n_km * dx) / 111.0
		lon = tlon + (t_km * dx + n_km * dy) / (111.0 * math.cos(tlat * math.pi / 180))
		port = min(ports, key=lambda p: km(lat, lon, float(p['lat']), float(p['lon'])))
		sand = rng.choice(['Arena dorada', 'Arena fina', 'Arena oscura', 'Grava', 'Bolos', 'Roca'])
		bath = rng.choice(['Aguas tranquilas', 'Oleaje moderado', 'Oleaje fuerte'])
		length = rng.randint(5, 300) * 10
		b = [''] * 84
		b[0:10] = [region, prov, t['island'], town, t['ine'], bid, name,
			'Playa de %d metros en %s, de %s y %s.' % (length, town, sand.lower(), bath.lower()),
			'%d m' % length, '%d m' % rng.randint(5, 80)]
		b[11] = rng.choice(['Alto', 'Medio', 'Bajo'])
		b[12] = rng.choice(['Urbana', 'Semiurbana', 'Aislada'])
		b[15], b[16] = sand, bath
		for i in YESNO:
			b[i] = rng.choice(['Sí', 'No'])
		b[31] = rng.choice(['A pie fácil', 'A pie difícil', 'Rodado'])
		b[34] = rng.choice(['Carretera asfaltada', 'Pista de tierra', 'Camino peatonal'])
		b[57] = rng.choice(['Zona de baño balizada en verano.', 'Acceso por escaleras desde el paseo.',
			'Socorrismo en temporada alta.', 'Sin observaciones.'])
		b[61], b[62] = dms(lon, 'E', 'W'), dms(lat, 'N', 'S')
		b[65:69] = [hospital, address, tel, ('%.1f km' % (km(lat, lon, tlat, tlon) + rng.uniform(0.5, 8))).replace('.', ',')]
		b[74], b[75], b[76] = '%d.jpg' % bid, '%.6f' % lat, '%.6f' % lon
		b[77] = '%s-%s%02d' % (slug(name).lower(), t['ine'], k)
		b[78:84] = [port['code'], str(40001 + ti), t['ine'], str(101 + ti), str(760001 + ti), '0']
		if rng.random() < 0.1:
			b[83] = str(len(croja) + 1)
			croja.append((len(croja) + 1, bid, name, rng.choice(['De 11:00 a 19:00 (15 de junio a 15 de septiembre)',
				'De 10:30 a 19:30 (julio y agosto)', 'De 11:00 a 18:00 (Semana Santa y verano)']), b[75], b[76]))
		beaches.append(b)

if os.path.exists(OUT):
	os.remove(OUT)
os.makedirs(os.path.dirname(OUT), exist_ok=True)
db = sqlite3.connect(OUT)
db.executescript('''
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE puertos (_id INTEGER PRIMARY KEY, Nombre TEXT, Lat_ TEXT, Long TEXT);
CREATE TABLE croja (_id INTEGER PRIMARY KEY, _generalid INTEGER, Nombre TEXT, h_vigilancia TEXT, Lat_ TEXT, Long TEXT);
CREATE TABLE windguru_sp (_id INTEGER PRIMARY KEY, Nombre TEXT);
CREATE TABLE magicsweed (_id INTEGER PRIMARY KEY, Nombre TEXT, Url TEXT);
CREATE TABLE yahoo_woeid (_id INTEGER PRIMARY KEY, Nombre TEXT);
CREATE TABLE aemet_playas (_id INTEGER PRIMARY KEY, Nombre TEXT, Lat_ TEXT, Long TEXT, distancia TEXT, Url TEXT);
''')
db.execute('CREATE TABLE playas_oct2013_etrs89_web (%s)' % ', '.join(
	'"%s" %s' % (c, 'INTEGER PRIMARY KEY' if c == '_id' else 'TEXT') for c in COLS))
db.executemany('INSERT INTO playas_oct2013_etrs89_web VALUES (%s)' % ','.join('?' * 84), beaches)
db.executemany('INSERT INTO puertos VALUES (?,?,?,?)', [(int(p['code']), p['name'], p['lat'], p['lon']) for p in ports])
db.executemany('INSERT INTO croja VALUES (?,?,?,?,?,?)', croja)
db.executemany('INSERT INTO windguru_sp VALUES (?,?)', wind)
db.executemany('INSERT INTO magicsweed VALUES (?,?,?)', magic)
db.executemany('INSERT INTO yahoo_woeid VALUES (?,?)', yahoo)
db.executemany('INSERT INTO aemet_playas VALUES (?,?,?,?,?,?)', [(b[5], b[6], b[75], b[76], '', b[77]) for b in beaches])
db.commit()
db.execute('VACUUM')
db.close()
print('%s: %d beaches, %d ports, %d Red Cross stations' % (os.path.relpath(OUT), len(beaches), len(ports), len(croja)))
