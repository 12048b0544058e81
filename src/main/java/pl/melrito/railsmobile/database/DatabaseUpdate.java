/*
 * Supplies the SQL text for creating and upgrading the app's local SQLite database, as string
 * arrays that a caller executes. getInitialSchema gives the CREATE TABLE statements for five base
 * tables, getMigrationStatements gives the statements tied to one schema version number, and
 * getLatestVersion names the highest version that has statements. Each method builds its result
 * fresh on every call, and the class keeps no state. Later versions alter tables that earlier
 * versions or the initial schema create, so the statements for versions 2 up to getLatestVersion
 * must run on top of the initial schema, one version at a time, in ascending order.
 */
package pl.melrito.railsmobile.database;

import java.util.ArrayList;

public class DatabaseUpdate {

    /**
     * Returns the highest version number that has a case in getMigrationStatements. A new
     * migration needs both a new case and a higher number here, because nothing else in this class
     * marks where the numbered cases end.
     */
    public static int getLatestVersion()
    {
        // Matches case 52, the last case in getMigrationStatements.
        return 52;
    }

    /**
     * Returns only the first column sets of Station, Locomotive, Worker, Dictionary and Document.
     * Tables and columns added by later cases, such as TrainCar (case 2) or Document.SynchContent
     * (case 3), are not part of this list, so a database built from it alone is at the schema
     * before every numbered migration.
     */
    public static String[] getInitialSchema()
    {
        // Each call builds and returns a new list, so callers cannot change what later calls
        // return.
        ArrayList<String> updates = new ArrayList<String>();

        // Every statement uses IF NOT EXISTS, so running the list against a database that already
        // has these tables leaves the existing tables and their rows as they are.
        updates.add("CREATE TABLE IF NOT EXISTS Station(Id TEXT not null, UicCode TEXT, SlkCode TEXT, PlkCode TEXT, DeCode TEXT, Name TEXT, OriginalName TEXT, IsoCountryCode TEXT, Latitude REAL, Longitude REAL, Content TEXT, IsDeleted NUMERIC not null,ModifyDate NUMERIC,PRIMARY KEY (Id))");
        updates.add("CREATE TABLE IF NOT EXISTS Locomotive( Id TEXT not null, 'No' TEXT, InventoryNo TEXT,Series nvarchar(10), 'Length' NUMERIC, Weight NUMERIC, AxisQty INTEGER, BrakeWeight NUMERIC, TractionType TEXT,Content TEXT,IsDeleted NUMERIC not null, ModifyDate NUMERIC,PRIMARY KEY (Id)) ");
        // IsDeleted is declared not null in each table here, so every insert into these tables has
        // to supply a value for it.
        updates.add("CREATE TABLE IF NOT EXISTS Worker( Id TEXT not null, FirstName TEXT, LastName TEXT, Position TEXT, Function INTEGER,Password TEXT, Content TEXT,IsDeleted NUMERIC not null, ModifyDate NUMERIC,PRIMARY KEY (Id))");
        // Dictionary has no single Id and is keyed on the pair (Type, Key), so the same Key may
        // appear once under each Type.
        updates.add("CREATE TABLE IF NOT EXISTS Dictionary( Type TEXT, Key TEXT, Value TEXT, Content TEXT,IsDeleted NUMERIC not null, ModifyDate NUMERIC,PRIMARY KEY (Type, Key))");
        // In this first form, Document rows are identified by (Type, Id). Case 4 replaces this
        // table with one keyed on LocalId.
        updates.add("CREATE TABLE IF NOT EXISTS Document( Id Text not null, 'No' Text, Type Text,ListContent Text, DetailsContent Text, Status Integer, SendStatus Integer not null, LastSendDate NUMERIC, NumberOfFails Integer, MessageResult Text, IsDeleted NUMERIC not null, CreateDate NUMERIC, CreateBy Text, ModifyDate NUMERIC,PRIMARY KEY (Type, Id))");

        return updates.toArray(new String[updates.size()]);
    }

    /**
     * Returns the statements that move the schema to the given version, in the order they must
     * run. The case number is the version reached: case 3 alters the Document table from the
     * initial schema, and case 10 alters the TrainCar table that case 2 creates, so running a case
     * before the cases it depends on makes its statements fail. SQLite's ADD COLUMN has no IF NOT
     * EXISTS form, so running a version's ALTER statements a second time against the same database
     * fails with a duplicate column error.
     */
    public static String[] getMigrationStatements(int version)
    {
        ArrayList<String> updates = new ArrayList<String>();

        switch (version) {

            // Numbering starts at 2. Version 1 has no case and falls through to the default
            // branch.
            case 2:
                updates.add("CREATE TABLE IF NOT EXISTS TrainCar ( Id TEXT not null, 'No' TEXT, InventoryNo TEXT, Series TEXT, 'Length' NUMERIC, AxisQty INTEGER, Weight NUMERIC, BrakeWeight NUMERIC,  BrakeWeightFull NUMERIC,  OwnerId TEXT, OperatorCode TEXT, OperatorCodeNum NUMERIC, Content TEXT,    IsDeleted NUMERIC not null, ModifyDate NUMERIC,  PRIMARY KEY (Id) )");
                break;

            case 3:
                updates.add("Alter TABLE Document add column SynchContent Text");
                break;

            case 4:
                // The drop has to come first. Otherwise the following CREATE TABLE IF NOT EXISTS
                // would find the old Document table and skip the new definition. Rows in Document
                // do not survive this step.
                updates.add("drop TABLE Document");
                // The new key is LocalId alone. Id becomes nullable, and the table already
                // includes the SynchContent column that case 3 added, so the statements for
                // version 3 must not run after this ones.
                updates.add("CREATE TABLE IF NOT EXISTS Document( Id Text , 'No' Text, Type Text,ListContent Text, DetailsContent Text, Status Integer, SendStatus Integer not null, LastSendDate NUMERIC, NumberOfFails Integer, MessageResult Text, IsDeleted NUMERIC not null, CreateDate NUMERIC, CreateBy Text, ModifyDate NUMERIC, SynchContent Text,LocalId Text not null,PRIMARY KEY (LocalId))");
                break;

            case 5:
                updates.add("CREATE TABLE IF NOT EXISTS Defect( Id Text , 'TypeId' Integer, ShortName Text,Name Text, IsLocomotive Integer not null, LocationName Text, IsActive Integer not null, Content Text, ModifyDate NUMERIC, PRIMARY KEY (Id))");
                break;

            case 6:
                updates.add("CREATE TABLE IF NOT EXISTS Track( StationSlkCode Text , 'No' Text, Length Integer,Content Text, ModifyDate NUMERIC, PRIMARY KEY (StationSlkCode,No))");
                break;

            case 7:
                // Composition ids come from AUTOINCREMENT, and CompositionItem refers to them
                // through CompositionId.
                updates.add("CREATE TABLE IF NOT EXISTS Composition( Id integer primary key autoincrement, Name Text, CreateDate NUMERIC)");
                // The key (CompositionId, No) lets a given No appear only once within each
                // composition.
                updates.add("CREATE TABLE IF NOT EXISTS CompositionItem( CompositionId integer, No Text, OrderNo integer, IsLocomotive Integer not null, IsPassive Integer not null, PRIMARY KEY (CompositionId, No))");
                break;

            case 8:
                updates.add("Alter TABLE Locomotive add column Own Integer");
                // This sets ModifyDate on every Locomotive row to one fixed value. The same
                // literal is used in every later case that rewrites ModifyDate, across all the
                // tables touched.
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 9:
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 10:
                updates.add("Alter TABLE TrainCar add column Own Integer");
                updates.add("Update TrainCar set ModifyDate = 662688000000");
                break;

            case 11:
                // Like case 4, this drops the table and then recreates it, replacing the IsPassive
                // column with IsTractionVehicle. Rows in CompositionItem are lost in this step.
                updates.add("DROP TABLE CompositionItem");
                updates.add("CREATE TABLE IF NOT EXISTS CompositionItem( CompositionId integer, No Text, OrderNo integer, IsLocomotive Integer not null, IsTractionVehicle Integer not null, PRIMARY KEY (CompositionId, No))");
                break;

            case 12:
                updates.add("CREATE TABLE IF NOT EXISTS Product( Id Text, Rid Text, Name Text, Nhm Text, Content Text, IsDeleted NUMERIC not null, ModifyDate NUMERIC, PRIMARY KEY (Id))");
                break;

            case 13:
                updates.add("Alter TABLE TrainCar add column CountryCode Text");
                updates.add("Update TrainCar set ModifyDate = 662688000000");
                // This case rewrites ModifyDate in six tables. Track exists only after case 6, so
                // this case depends on that case having run first.
                updates.add("Update Station set ModifyDate = 662688000000");
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                updates.add("Update Worker set ModifyDate = 662688000000");
                updates.add("Update Dictionary set ModifyDate = 662688000000");
                updates.add("Update Track set ModifyDate = 662688000000");
                break;

            case 14:
                updates.add("Alter TABLE Locomotive add column OwnerId Text");
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 15:
                updates.add("Alter TABLE Locomotive add column SeriesName TEXT");
                updates.add("Update Locomotive set ModifyDate = 662688000000");

                updates.add("Alter TABLE TrainCar add column SeriesName TEXT");
                updates.add("Alter TABLE TrainCar add column Type TEXT");
                updates.add("Alter TABLE TrainCar add column TypeName TEXT");
                updates.add("Update TrainCar set ModifyDate = 662688000000");
                break;

            case 16:
                updates.add("Update Dictionary set ModifyDate = 662688000000");
                break;

            case 17:
                updates.add("Update TrainCar set ModifyDate = 662688000000");
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 18:
                // This removes one Defect row by its Id and leaves all other Defect rows in place.
                updates.add("DELETE FROM Defect where Id = 'P6'");
                break;

            case 19:
                updates.add("Alter TABLE Locomotive add column OwnerName TEXT");
                updates.add("Alter TABLE Locomotive add column UserId TEXT");
                updates.add("Alter TABLE Locomotive add column UserName TEXT");
                updates.add("Alter TABLE Locomotive add column DispatherId TEXT");
                updates.add("Alter TABLE Locomotive add column DispatherName TEXT");
                updates.add("Alter TABLE Locomotive add column IdentificationNo TEXT");
                updates.add("Alter TABLE Locomotive add column Ecm TEXT");
                updates.add("Alter TABLE Locomotive add column EcmName TEXT");
                updates.add("Alter TABLE Locomotive add column TractionTypeName TEXT");

                updates.add("Alter TABLE TrainCar add column OwnerName TEXT");
                updates.add("Alter TABLE TrainCar add column UserId TEXT");
                updates.add("Alter TABLE TrainCar add column UserName TEXT");
                updates.add("Alter TABLE TrainCar add column DispatherId TEXT");
                updates.add("Alter TABLE TrainCar add column DispatherName TEXT");
                updates.add("Alter TABLE TrainCar add column IdentificationNo TEXT");
                updates.add("Alter TABLE TrainCar add column Ecm TEXT");
                updates.add("Alter TABLE TrainCar add column EcmName TEXT");

                updates.add("Update TrainCar set ModifyDate = 662688000000");
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 20:
                updates.add("Update Dictionary set ModifyDate = 662688000000");
                break;

            case 21:
                // Settings is a key-value table keyed on Id. Case 39 later adds a ModifyDate
                // column to it.
                updates.add("CREATE TABLE IF NOT EXISTS Settings( Id Text, Value Text, PRIMARY KEY (Id))");
                break;

            case 22:
                updates.add("Update Dictionary set ModifyDate = 662688000000");
                break;

            case 23:
                updates.add("Alter TABLE Worker add column PIN TEXT");
                break;

            case 24:
                updates.add("Update TrainCar set ModifyDate = 662688000000");
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 25:
                updates.add("CREATE TABLE IF NOT EXISTS WorkDevice(Id TEXT not null, TypeId INTEGER,TypeName TEXT,Name TEXT,InventoryNo TEXT,Description TEXT,Content TEXT,IsActive NUMERIC not null,ModifyDate NUMERIC,PRIMARY KEY (Id))");
                break;

            case 26:
                updates.add("Alter TABLE TrainCar add column ExploitingNo TEXT");
                updates.add("Alter TABLE TrainCar add column ExploitingName TEXT");
                updates.add("Alter TABLE Locomotive add column ExploitingNo TEXT");
                updates.add("Alter TABLE Locomotive add column ExploitingName TEXT");

                updates.add("Update TrainCar set ModifyDate = 662688000000");
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 27:
                updates.add("ALTER TABLE Document add column OrderNo INTEGER");
                break;

            case 28:
                updates.add("ALTER TABLE Locomotive add column CountryCode TEXT");
                break;

            case 29:
                // Identifiers here are quoted with backticks, and Id comes from AUTOINCREMENT.
                // Both TrainSchedule and TrainRoute carry TrainScheduleDayId and SkrjId as
                // not-null integers.
                updates.add("CREATE TABLE IF NOT EXISTS `TrainSchedule` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TrainScheduleDayId` INTEGER not null, `TrainNo` TEXT, `Date` INTEGER not null,  `DownloadDate` INTEGER, `FileName` TEXT, `TrainName` TEXT,  `DepartureDate` INTEGER, `ArrivalDate` INTEGER, `FromStationName` TEXT, `ToStationName` TEXT , `FromStationCode` TEXT, `ToStationCode` TEXT, `Timetable` TEXT, `SkrjId` INTEGER NOT NULL, `SkrjBaseId` INTEGER NOT NULL)");
                updates.add("CREATE TABLE IF NOT EXISTS `TrainRoute` ( `Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TrainScheduleDayId` INTEGER not null,`Timetable` TEXT, `SkrjId` INTEGER NOT NULL, `TrainNumber` TEXT,  `StopStationNumber` INTEGER, `StopStationId` TEXT NOT NULL, `StopStationName` TEXT, `LineId` INTEGER, `Latitude` REAL, `Longitude` REAL, `ArrivalDateTime` INTEGER, `DepartureDateTime` INTEGER, `TrainType` TEXT, `TrainMaxSpeed` INTEGER, `TrainMaxLength` NUMERIC, `TrainMaxWeight` NUMERIC, `RouteKm` NUMERIC    )");
                break;

            case 30:
                updates.add("ALTER TABLE TrainCar add column IsBrakeOn NUMERIC");
                updates.add("ALTER TABLE TrainCar add column IsHandBrakeOn NUMERIC");
                break;

            case 31:
                updates.add("ALTER TABLE TrainCar add column Capacity NUMERIC");
                updates.add("UPDATE TrainCar SET ModifyDate = 662688000000");
                break;

            case 32:
                updates.add("UPDATE TrainCar SET ModifyDate = 662688000000");
                break;

            case 33:
                updates.add("Alter TABLE Locomotive add column EVN TEXT");
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 34:
                updates.add("Update Locomotive set ModifyDate = 662688000000");
                break;

            case 35:
                updates.add("Alter TABLE Product add column WarningStickersNo TEXT");
                updates.add("Alter TABLE Product add column IsTwrEmpty NUMERIC");
                updates.add("Alter TABLE Product add column IsTwrLoaded NUMERIC");

                updates.add("Update Product set ModifyDate = 662688000000");
                break;

            case 36:
                updates.add("CREATE TABLE IF NOT EXISTS `WosDocument` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`DocumentId` INTEGER,`DownloadDate` INTEGER,`DocumentNumber` TEXT,`CreatedDate` INTEGER,`ModifiedDate` INTEGER,`FileName` TEXT,`FileType` TEXT,`FileSize` INTEGER,`FilePath` TEXT)");
                break;

            case 37:
                updates.add("CREATE TABLE IF NOT EXISTS `SidingDocument` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`SidingId` INTEGER,`SidingName` TEXT,`StationId` INTEGER,`StationName` TEXT,`DocumentNo` TEXT,`DocumentName` TEXT,`DocumentId` INTEGER,`DownloadDate` INTEGER,`CreatedDate` INTEGER,`ModifiedDate` INTEGER,'IsRequiresConfirmation' INTEGER'IsReadDocument' INTEGER'ConfirmationDate INTEGER')");
                updates.add("CREATE TABLE IF NOT EXISTS `SidingDocumentAttachments` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`DocumentId` INTEGER,`DownloadDate` INTEGER,`CreatedDate` INTEGER,`ModifiedDate` INTEGER,`FileName` TEXT,`FileType` TEXT,`FileSize` INTEGER,`FilePath` TEXT)");
                break;

            case 38:
                updates.add("CREATE TABLE IF NOT EXISTS `NewsletterDocument` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`NewsletterNo` TEXT,`NewsletterName` TEXT,`NewsletterId` INTEGER,`DownloadDate` INTEGER,`CreatedDate` INTEGER,`ModifiedDate` INTEGER,'IsRequiresConfirmation' INTEGER'IsReadDocument' INTEGER'ConfirmationDate' INTEGER)");
                updates.add("CREATE TABLE IF NOT EXISTS `NewsletterDocumentAttachments` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`NewsletterId` INTEGER,`DownloadDate` INTEGER,`CreatedDate` INTEGER,`ModifiedDate` INTEGER,`FileName` TEXT,`FileType` TEXT,`FileSize` INTEGER,`FilePath` TEXT)");
                break;

            case 39:
                // This adds ModifyDate to Settings, so Settings rows created before this version
                // have a null ModifyDate.
                updates.add("Alter TABLE Settings add column ModifyDate NUMERIC");
                break;

            case 40:
                // These statements empty six download tables but keep their definitions, so the
                // columns that cases 41 and 42 add afterwards go into empty tables. The attachment
                // tables are cleared before the document tables they belong to.
                updates.add("delete from NewsletterDocumentAttachments");
                updates.add("delete from NewsletterDocument");
                updates.add("delete from SidingDocumentAttachments");
                updates.add("delete from SidingDocument");
                updates.add("delete from WosDocument");
                updates.add("delete from TrainSchedule");
                break;

            case 41:
                updates.add("ALTER TABLE TrainSchedule add column ConfirmationDate INTEGER");
                updates.add("ALTER TABLE TrainSchedule add column CreatedBy TEXT");
                break;

            case 42:
                updates.add("ALTER TABLE WosDocument add column ConfirmationDate INTEGER");
                updates.add("ALTER TABLE WosDocument add column ConfirmedBy TEXT");
                break;

            case 43:
                updates.add("ALTER TABLE Product add column NameDE TEXT");
                updates.add("ALTER TABLE Product add column RidName TEXT");
                updates.add("ALTER TABLE Product add column RidNameDE TEXT");
                break;

            case 44:
                // Id comes from AUTOINCREMENT. Case 45 later adds ZoomedLeft, so rows written
                // before version 45 have a null ZoomedLeft.
                updates.add("CREATE TABLE IF NOT EXISTS DownloadFile( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,Module TEXT,DocumentType TEXT,DownloadDate INTEGER,FileName TEXT,FileType TEXT,FilePath TEXT,FileUrl TEXT,DocumentName TEXT,DocumentId TEXT,LastOpenPage INTEGER,LastOpenDate INTEGER)");
                break;

            case 45:
                updates.add("ALTER TABLE DownloadFile add column ZoomedLeft INTEGER");
                break;

            case 46:
                updates.add("Alter TABLE NewsletterDocument add column ConfirmationDate INTEGER");
                break;

            case 47:
                updates.add("Alter TABLE NewsletterDocument add column IsReadDocument INTEGER");
                break;

            case 48:
                updates.add("Alter TABLE SidingDocument add column ConfirmationDate INTEGER");
                updates.add("Alter TABLE SidingDocument add column IsReadDocument INTEGER");
                break;

            case 49:
                // The key (AttachmentId, DocumentId) lets one attachment id appear under several
                // documents. IsSend is not null, so every insert has to supply it.
                updates.add("CREATE TABLE IF NOT EXISTS DocumentAttachment(AttachmentId Text not null, DocumentId Text not null, Content Blob, FileName Text, FileType Text, IsSend Integer not null, CreateDate NUMERIC, PRIMARY KEY (AttachmentId, DocumentId))");
                break;

            case 50:
                // Document now holds DocumentAttachmentIds as a single text column, next to the
                // DocumentAttachment table that case 49 created.
                updates.add("ALTER TABLE Document add column DocumentAttachmentIds TEXT");
                break;

            case 51:
                updates.add("ALTER TABLE DocumentAttachment add column ExceptionMessage TEXT");
                break;

            case 52:
                // The Document table is altered again here. The column name is used exactly as
                // written wherever it is read or written.
                updates.add("ALTER TABLE Document add column ServerLastModifiyDate NUMERIC");
                break;

            default:
                // For any version without a case, such as 1, 0, a negative number or anything
                // above 52, the result is a one-element array rather than an empty one.
                updates.add("");
                break;

        }

        // The array is sized from the list, so its length equals the number of statements added
        // for this version, for example 17 for case 19.
        return updates.toArray(new String[updates.size()]);

    }
}
