-- The bundled database (assets/localcontent.db) that DBMainConnector copies on first run.
-- Content arrives through DBMainConnector.processUpdate; only the app settings start filled.
CREATE TABLE section (sectionid TEXT PRIMARY KEY, sequence INTEGER, sectiontypeid INTEGER, sectionname TEXT, content TEXT, customicon INTEGER, bgimageenabled INTEGER, bgimageassetid TEXT, bgred INTEGER, bggreen INTEGER, bgblue INTEGER, cellassetid TEXT, fontstyleid1 TEXT, fontstyleid2 TEXT, fontstyleid3 TEXT, menuenabled INTEGER);
CREATE TABLE content (contentid TEXT PRIMARY KEY, title TEXT, sequence INTEGER, sectionid TEXT, customicon INTEGER, summary TEXT, contentmeta TEXT, contenttypeid INTEGER, bgimageenabled INTEGER, bgimageassetid TEXT, bgred INTEGER, bggreen INTEGER, bgblue INTEGER);
CREATE TABLE contentitem (contentid TEXT, sequence INTEGER, contentdata TEXT, contentmeta TEXT, contenttypeid INTEGER, fontstyleid TEXT);
CREATE TABLE branchfolder (branchfolderid TEXT, sectionid TEXT, foldername TEXT, parentfolderid TEXT);
CREATE TABLE branchdetail (branchid TEXT, sectionid TEXT, branchname TEXT, address1 TEXT, address2 TEXT, address3 TEXT, town TEXT, county TEXT, postcode TEXT, details TEXT, latitude TEXT, longitude TEXT, phone TEXT, fax TEXT, customimage INTEGER, distance REAL, websiteurl TEXT, emailaddress TEXT, branchfolderid TEXT);
CREATE TABLE fontstyle (fontstyleid TEXT, fontid INTEGER, fontsizeid INTEGER, fontred INTEGER, fontgreen INTEGER, fontblue INTEGER, fontbold INTEGER);
CREATE TABLE setting (settingname TEXT, settingvalue TEXT);
CREATE TABLE sectionsetting (sectionid TEXT, settingname TEXT, settingvalue TEXT);
CREATE TABLE advertisement (advertisementid TEXT, viewcount INTEGER, targeturl TEXT);
CREATE TABLE sectionfilter (sectionid TEXT, filterid INTEGER, filtername TEXT);
CREATE TABLE sectionfilteroption (sectionid TEXT, filterid INTEGER, sequence INTEGER, filtervalue TEXT);
CREATE TABLE sectionfilterselected (sectionid TEXT, filtername TEXT, selectedvalue TEXT);
CREATE TABLE updatecheck (id INTEGER PRIMARY KEY, modificationdate TEXT);
CREATE TABLE basket (sectionid TEXT, productid TEXT, variationid TEXT, productname TEXT, variationname TEXT, quantity INTEGER, categoryid TEXT, itemprice REAL);
CREATE TABLE wishlist (sectionid TEXT, categoryid TEXT, productid TEXT, productname TEXT);
INSERT INTO updatecheck (id, modificationdate) VALUES (1, '2000-01-01T00:00:00');
INSERT INTO sectionsetting (sectionid, settingname, settingvalue) VALUES
	('APP', 'App-NavBarTextColour', '#FFFFFF'),
	('APP', 'App-NavBarColour', '#00796B'),
	('APP', 'App-MenuBGColour', '#FFFFFF'),
	('APP', 'App-MenuTextColour', '#212121'),
	('APP', 'App-MenuCellColour', '#FFFFFF'),
	('APP', 'App-MenuIconColour', '#00796B'),
	('APP', 'App-MenuIconOverride', 'no');
