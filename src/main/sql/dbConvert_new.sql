-- The prebuilt database of the oldest screens (database/DbConvert copies assets/dbConvert_new.db).
-- aapt.sh builds that file from this text into target/assets at every build.
-- Plainest working form: two groups, a few converters with a few units each.
--   category: groups of converters; elements: converters (otherFunc names a module:
--   "[add]", "[load]" or "[mix]" and the class under modules/, else empty);
--   edenica: units. A unit's value comes from its linked unit's value x through formula, and the
--   linked unit's from the unit's through formulaBack ("[func]name" calls the [add] module's
--   method); symvol lists the keys of its keyboard; defNpp orders the units; round 1 rounds the
--   shown value. Ids are those of the same converters and units in components/UnitCatalog.
--   lang_*: the names shown, per language; a unit's as "Name [abbreviation]".
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT, icon TEXT);
CREATE TABLE elements (id INTEGER PRIMARY KEY, idcateg INTEGER, name TEXT, icon TEXT, otherFunc TEXT);
CREATE TABLE edenica (id INTEGER PRIMARY KEY, idelements INTEGER, name TEXT, linkID INTEGER,
    formula TEXT, formulaBack TEXT, symvol TEXT, defNpp INTEGER, round INTEGER);
CREATE TABLE lang_ru (tables TEXT, name TEXT, translate TEXT);
CREATE TABLE lang_en (tables TEXT, name TEXT, translate TEXT);
CREATE TABLE lang_de (tables TEXT, name TEXT, translate TEXT);
CREATE TABLE lang_uk (tables TEXT, name TEXT, translate TEXT);

INSERT INTO category VALUES (1, 'basic', 'metrics.png');
INSERT INTO category VALUES (2, 'everyday', 'cooking.png');

INSERT INTO elements VALUES (1, 1, 'length', 'length.png', '');
INSERT INTO elements VALUES (5, 1, 'mass', 'massa.png', '');
INSERT INTO elements VALUES (17, 1, 'temperature', 'thermometer.png', '');
INSERT INTO elements VALUES (42, 2, 'money', 'money.png', '[mix]ModuleMoney');
INSERT INTO elements VALUES (43, 2, 'cooking', 'cooking.png', '[add]ModuleKylinar');
INSERT INTO elements VALUES (46, 2, 'speeddownload', 'speeddownload.png', '[load]ModuleSpeedDownload');

INSERT INTO edenica VALUES (5, 1, 'kilometre', 4, 'x/1000', 'x*1000', '0|1|2|3|4|5|6|7|8|9|.', 1, 1);
INSERT INTO edenica VALUES (4, 1, 'metre', 4, 'x', 'x', '0|1|2|3|4|5|6|7|8|9|.', 2, 1);
INSERT INTO edenica VALUES (3, 1, 'centimetre', 4, 'x*100', 'x/100', '0|1|2|3|4|5|6|7|8|9|.', 3, 1);
INSERT INTO edenica VALUES (140, 5, 'kilogram', 140, 'x', 'x', '0|1|2|3|4|5|6|7|8|9|.', 1, 1);
INSERT INTO edenica VALUES (137, 5, 'gram', 140, 'x*1000', 'x/1000', '0|1|2|3|4|5|6|7|8|9|.', 2, 1);
INSERT INTO edenica VALUES (136, 5, 'pound', 140, 'x/0.45359237', 'x*0.45359237', '0|1|2|3|4|5|6|7|8|9|.', 3, 1);
INSERT INTO edenica VALUES (329, 17, 'celsius', 329, 'x', 'x', '0|1|2|3|4|5|6|7|8|9|.|-', 1, 1);
INSERT INTO edenica VALUES (330, 17, 'fahrenheit', 329, 'x*1.8+32', '(x-32)/1.8', '0|1|2|3|4|5|6|7|8|9|.|-', 2, 1);
INSERT INTO edenica VALUES (331, 17, 'kelvin', 329, 'x+273.15', 'x-273.15', '0|1|2|3|4|5|6|7|8|9|.|-', 3, 1);
INSERT INTO edenica VALUES (801, 43, 'kilogram', 802, 'x/1000', 'x*1000', '0|1|2|3|4|5|6|7|8|9|.', 1, 1);
INSERT INTO edenica VALUES (802, 43, 'gram', 805, '[func]mililitr_to_gramm', '[func]gramm_to_mililitr', '0|1|2|3|4|5|6|7|8|9|.', 2, 1);
INSERT INTO edenica VALUES (805, 43, 'millilitre', 802, '[func]gramm_to_mililitr', '[func]mililitr_to_gramm', '0|1|2|3|4|5|6|7|8|9|.', 3, 1);

INSERT INTO lang_en VALUES ('category', 'basic', 'Basic units');
INSERT INTO lang_en VALUES ('category', 'everyday', 'Everyday');
INSERT INTO lang_en VALUES ('elements', 'length', 'Length');
INSERT INTO lang_en VALUES ('elements', 'mass', 'Mass');
INSERT INTO lang_en VALUES ('elements', 'temperature', 'Temperature');
INSERT INTO lang_en VALUES ('elements', 'money', 'Currency');
INSERT INTO lang_en VALUES ('elements', 'cooking', 'Cooking');
INSERT INTO lang_en VALUES ('elements', 'speeddownload', 'Download speed');
INSERT INTO lang_en VALUES ('edenica', 'kilometre', 'Kilometre [km]');
INSERT INTO lang_en VALUES ('edenica', 'metre', 'Metre [m]');
INSERT INTO lang_en VALUES ('edenica', 'centimetre', 'Centimetre [cm]');
INSERT INTO lang_en VALUES ('edenica', 'kilogram', 'Kilogram [kg]');
INSERT INTO lang_en VALUES ('edenica', 'gram', 'Gram [g]');
INSERT INTO lang_en VALUES ('edenica', 'pound', 'Pound [lb]');
INSERT INTO lang_en VALUES ('edenica', 'celsius', 'Celsius [°C]');
INSERT INTO lang_en VALUES ('edenica', 'fahrenheit', 'Fahrenheit [°F]');
INSERT INTO lang_en VALUES ('edenica', 'kelvin', 'Kelvin [K]');
INSERT INTO lang_en VALUES ('edenica', 'millilitre', 'Millilitre [ml]');

INSERT INTO lang_ru VALUES ('category', 'basic', 'Основные величины');
INSERT INTO lang_ru VALUES ('category', 'everyday', 'В быту');
INSERT INTO lang_ru VALUES ('elements', 'length', 'Длина');
INSERT INTO lang_ru VALUES ('elements', 'mass', 'Масса');
INSERT INTO lang_ru VALUES ('elements', 'temperature', 'Температура');
INSERT INTO lang_ru VALUES ('elements', 'money', 'Валюта');
INSERT INTO lang_ru VALUES ('elements', 'cooking', 'Кулинария');
INSERT INTO lang_ru VALUES ('elements', 'speeddownload', 'Скорость скачивания');
INSERT INTO lang_ru VALUES ('edenica', 'kilometre', 'Километр [км]');
INSERT INTO lang_ru VALUES ('edenica', 'metre', 'Метр [м]');
INSERT INTO lang_ru VALUES ('edenica', 'centimetre', 'Сантиметр [см]');
INSERT INTO lang_ru VALUES ('edenica', 'kilogram', 'Килограмм [кг]');
INSERT INTO lang_ru VALUES ('edenica', 'gram', 'Грамм [г]');
INSERT INTO lang_ru VALUES ('edenica', 'pound', 'Фунт [фнт]');
INSERT INTO lang_ru VALUES ('edenica', 'celsius', 'Цельсий [°C]');
INSERT INTO lang_ru VALUES ('edenica', 'fahrenheit', 'Фаренгейт [°F]');
INSERT INTO lang_ru VALUES ('edenica', 'kelvin', 'Кельвин [K]');
INSERT INTO lang_ru VALUES ('edenica', 'millilitre', 'Миллилитр [мл]');

INSERT INTO lang_de VALUES ('category', 'basic', 'Grundeinheiten');
INSERT INTO lang_de VALUES ('category', 'everyday', 'Alltag');
INSERT INTO lang_de VALUES ('elements', 'length', 'Länge');
INSERT INTO lang_de VALUES ('elements', 'mass', 'Masse');
INSERT INTO lang_de VALUES ('elements', 'temperature', 'Temperatur');
INSERT INTO lang_de VALUES ('elements', 'money', 'Währung');
INSERT INTO lang_de VALUES ('elements', 'cooking', 'Kochen');
INSERT INTO lang_de VALUES ('elements', 'speeddownload', 'Downloadgeschwindigkeit');
INSERT INTO lang_de VALUES ('edenica', 'kilometre', 'Kilometer [km]');
INSERT INTO lang_de VALUES ('edenica', 'metre', 'Meter [m]');
INSERT INTO lang_de VALUES ('edenica', 'centimetre', 'Zentimeter [cm]');
INSERT INTO lang_de VALUES ('edenica', 'kilogram', 'Kilogramm [kg]');
INSERT INTO lang_de VALUES ('edenica', 'gram', 'Gramm [g]');
INSERT INTO lang_de VALUES ('edenica', 'pound', 'Pfund [lb]');
INSERT INTO lang_de VALUES ('edenica', 'celsius', 'Celsius [°C]');
INSERT INTO lang_de VALUES ('edenica', 'fahrenheit', 'Fahrenheit [°F]');
INSERT INTO lang_de VALUES ('edenica', 'kelvin', 'Kelvin [K]');
INSERT INTO lang_de VALUES ('edenica', 'millilitre', 'Milliliter [ml]');

INSERT INTO lang_uk VALUES ('category', 'basic', 'Основні величини');
INSERT INTO lang_uk VALUES ('category', 'everyday', 'У побуті');
INSERT INTO lang_uk VALUES ('elements', 'length', 'Довжина');
INSERT INTO lang_uk VALUES ('elements', 'mass', 'Маса');
INSERT INTO lang_uk VALUES ('elements', 'temperature', 'Температура');
INSERT INTO lang_uk VALUES ('elements', 'money', 'Валюта');
INSERT INTO lang_uk VALUES ('elements', 'cooking', 'Кулінарія');
INSERT INTO lang_uk VALUES ('elements', 'speeddownload', 'Швидкість завантаження');
INSERT INTO lang_uk VALUES ('edenica', 'kilometre', 'Кілометр [км]');
INSERT INTO lang_uk VALUES ('edenica', 'metre', 'Метр [м]');
INSERT INTO lang_uk VALUES ('edenica', 'centimetre', 'Сантиметр [см]');
INSERT INTO lang_uk VALUES ('edenica', 'kilogram', 'Кілограм [кг]');
INSERT INTO lang_uk VALUES ('edenica', 'gram', 'Грам [г]');
INSERT INTO lang_uk VALUES ('edenica', 'pound', 'Фунт [фнт]');
INSERT INTO lang_uk VALUES ('edenica', 'celsius', 'Цельсій [°C]');
INSERT INTO lang_uk VALUES ('edenica', 'fahrenheit', 'Фаренгейт [°F]');
INSERT INTO lang_uk VALUES ('edenica', 'kelvin', 'Кельвін [K]');
INSERT INTO lang_uk VALUES ('edenica', 'millilitre', 'Мілілітр [мл]');

-- Currency names of the money module (modules/ModuleMoney looks a code up under 'money'; a code
-- without a row is shown as is).
INSERT INTO lang_en VALUES ('money', 'USD', 'US dollar'), ('money', 'EUR', 'Euro'),
    ('money', 'RUB', 'Russian rouble'), ('money', 'UAH', 'Ukrainian hryvnia'),
    ('money', 'BYN', 'Belarusian rouble'), ('money', 'BYR', 'Belarusian rouble (old)'),
    ('money', 'PLN', 'Polish zloty'), ('money', 'KZT', 'Kazakh tenge'), ('money', 'GBP', 'Pound sterling'),
    ('money', 'ILS', 'Israeli shekel'), ('money', 'CNY', 'Chinese yuan'), ('money', 'CZK', 'Czech koruna'),
    ('money', 'JPY', 'Japanese yen'), ('money', 'AZN', 'Azerbaijani manat'), ('money', 'KGS', 'Kyrgyz som'),
    ('money', 'MDL', 'Moldovan leu'), ('money', 'TRY', 'Turkish lira'), ('money', 'CHF', 'Swiss franc');
INSERT INTO lang_ru VALUES ('money', 'USD', 'Доллар США'), ('money', 'EUR', 'Евро'),
    ('money', 'RUB', 'Российский рубль'), ('money', 'UAH', 'Украинская гривна'),
    ('money', 'BYN', 'Белорусский рубль'), ('money', 'BYR', 'Белорусский рубль (старый)'),
    ('money', 'PLN', 'Польский злотый'), ('money', 'KZT', 'Казахстанский тенге'), ('money', 'GBP', 'Фунт стерлингов'),
    ('money', 'ILS', 'Израильский шекель'), ('money', 'CNY', 'Китайский юань'), ('money', 'CZK', 'Чешская крона'),
    ('money', 'JPY', 'Японская иена'), ('money', 'AZN', 'Азербайджанский манат'), ('money', 'KGS', 'Киргизский сом'),
    ('money', 'MDL', 'Молдавский лей'), ('money', 'TRY', 'Турецкая лира'), ('money', 'CHF', 'Швейцарский франк');
-- The screens that join a unit with its names (EditSokrashActivity) also select LANG.id, never read.
ALTER TABLE lang_ru ADD COLUMN id INTEGER;
ALTER TABLE lang_en ADD COLUMN id INTEGER;
ALTER TABLE lang_de ADD COLUMN id INTEGER;
ALTER TABLE lang_uk ADD COLUMN id INTEGER;
