package com.welrivo.utils.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path and name are static, so every instance shares and overwrites them; the last constructor
 * call wins.
 */
@SuppressLint("SdCardPath")
public class DataBaseHelper extends SQLiteOpenHelper {

	private static String DB_PATH = "";
	private static String DB_NAME = "";

	protected static SQLiteDatabase myDataBase;
	
	protected static Context myContext;
	
	protected static volatile  DataBaseHelper instance;
	
	/**
	 * The first call reads the database name from resources, so context must not be null then,
	 * although later calls accept null.
	 */
	public static DataBaseHelper getInstance(Context context){

		if(instance  ==null){
			instance = new DataBaseHelper(context, "", context.getResources().getString(R.string.db_name));
		}

		if(context!=null)
			instance.myContext = context;

		return instance;
	}
	
	
	/**
	 * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DataBaseHelper(Context context, String path, String name) {
		
		super(context, 
				name,
				null,
				1);
		
		setDB_PATH(path);
		setDB_NAME(name);
		
		myContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException {

		
		// The bundled copy is made only when a read-write open of the target path fails.
		boolean dbExist = checkDataBase();

		if (!dbExist) {
			// By calling this method an empty database will be created into the default system path of your application
			// so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {

				throw new Error("Error copying database");

			}


		}
		

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

			// The null check below tells a successful open apart from a caught SQLiteException.
			SQLiteDatabase checkDB = null;

			try {
				String myPath = getDB_PATH() + getDB_NAME();

				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READWRITE);
				
				
				checkDB.close();
				
			} catch (SQLiteException e) {

				// database does't exist yet.

			}

			if (checkDB != null) {
				checkDB.close();
			}

			return checkDB != null;
	
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		//Open your local db as the input stream
		String dbName = getDB_NAME();

		// The asset file name must equal the database name.
		InputStream myInput = myContext.getAssets().open(dbName);

		// The directory must exist before FileOutputStream can create the target file.
		FileUtils.createFolder(getDB_PATH());
		//Open the empty db as the output stream
		String outFileName = getDB_PATH() + getDB_NAME();

		OutputStream myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[512];
		int length;
		// read returns -1 at end of stream; a zero-length read would also stop the loop, which
		// FileInputStream-style asset streams do not return for a non-empty buffer.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		try {
			// Pauses one second after writing before the copy is reopened.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		

		openDataBase();
		// myDataBase was just set by openDataBase, so the empty path here is never opened.
		checkDBVersion("");
	}


	private static void checkDBVersion(String dbname){

		// Reuses the shared static handle when it is open on dbname, or when dbname is empty;
		// otherwise dbname must be a full file path.
		if(myDataBase==null || !myDataBase.isOpen() || (dbname.length() > 0 && !dbname.equals(myDataBase.getPath()))) {
			myDataBase = SQLiteDatabase.openDatabase(dbname, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
			int version = 0;
			Cursor cur = myDataBase.rawQuery("PRAGMA user_version", null);
			
			if(cur.getCount()>0 && cur.getColumnCount() > 0) {
				cur.moveToFirst();
				version = cur.getInt(0);
			}

			cur.close();
		
		// Migrations run against the stored user_version before it is overwritten.
		alterDB(version);

		PackageManager manager = myContext.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(
					myContext.getPackageName(), 0);
			int versionCode = info.versionCode;

			// After migrating, user_version holds the app versionCode, so each step below runs
			// again only for files stamped at or below its threshold.
			myDataBase.execSQL("PRAGMA user_version = "+versionCode);
		} catch (PackageManager.NameNotFoundException e) {

		}
	}


	/**
	 * Each block covers every older version, so a file at version 0 runs all of them in order; the
	 * ALTER TABLE steps fail if the column already exists.
	 */
	private static void alterDB(int version) {

		if(version<=18){
			myDataBase.execSQL("CREATE TABLE IF NOT EXISTS `notification_sound` ( " +
					" `id` TEXT, " +
					" `title` TEXT, " +
					" `sound` TEXT, " +
					" `url` TEXT, " +
					" `dateValue` TEXT );");
		}
		if(version<=30){
			myDataBase.execSQL("CREATE TABLE IF NOT EXISTS `questions_complementary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT,`text` TEXT, `sound` TEXT, `lesson` INTEGER, `level` INTEGER, `type` INTEGER );");
		}
		if(version<=32){
			// Assumes the table questions exists in the bundled database.
			myDataBase.execSQL("ALTER TABLE questions ADD COLUMN `title` TEXT");
			myDataBase.execSQL("ALTER TABLE questions ADD COLUMN `content` TEXT");
			myDataBase.execSQL("ALTER TABLE questions ADD COLUMN `image` TEXT");
			myDataBase.execSQL("ALTER TABLE questions ADD COLUMN `type` INTEGER");
		}
		if(version<=34){
			myDataBase.execSQL("ALTER TABLE questions_complementary ADD COLUMN `title` TEXT");
			myDataBase.execSQL("ALTER TABLE questions_complementary ADD COLUMN `content` TEXT");
			myDataBase.execSQL("ALTER TABLE questions_complementary ADD COLUMN `image` TEXT");
		}
		
	}

	public void openDataBase() throws SQLException {

		//Open the database
		String myPath = getDB_PATH() + getDB_NAME();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		if(myDataBase != null)
			myDataBase.close();

		super.close();

	}



	public void databaseHelper(Context context){
		databaseHelper(context, 0);
	}
	public static void databaseHelper(Context context, int delay){
		if(DB_NAME!=null && DB_NAME.length()>0){
			
			if(delay>0){
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// The fallback directory is fixed as databases1.0, unlike getVersionedPath which uses the
				// configured version name.
				String LocalDBPath = "/data/data/" + context.getPackageName()
				        + "/databases1.0/";
				// Switches to the fallback directory only when the current path holds no file.
				if (!(new File( DB_PATH+ DB_NAME)).exists()) {
					DB_PATH = LocalDBPath;
				}
				String LocalDBFile = DB_PATH + DB_NAME;

				File dbFile = new File(LocalDBFile);

				if (dbFile.exists()) {

					checkDBVersion(LocalDBFile);

				} else {

					DataBaseHelper myDbHelper = new DataBaseHelper(context, DB_PATH, DB_NAME);

					myDbHelper.copyDataBase();
				}
			}catch (Exception e) {
				// Any failure while checking or copying falls back to a full create, which throws
				// Error if that fails too.
				create(context);
			}
		}

	}
	private static void create(Context context) throws Error{

		DataBaseHelper myDbHelper = new DataBaseHelper(context, DB_PATH, DB_NAME);

		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
// We don't need to do create a table or any table because the table is already on CLient's db
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * @return the dB_PATH
	 */
	public String getDB_PATH() {

		// An empty path is replaced by a per-version directory, for example
		// /data/data/<package>/databases2/ when the version name is 2.
		if(DB_PATH==null || DB_PATH.length()==0){
			DB_PATH = getVersionedPath(myContext);
		}
		
		return DB_PATH;
	}

	
	private static String getVersionedPath(Context context){

		return "/data/data/" + context.getPackageName()
        + "/databases"+ getVersionName(context)+"/";



	}
	

	private static String getVersionName(Context context){
		// The resource value takes priority; the app version name is used only when it is empty.
		String vn =  context.getString(R.string.db_version_name);
		if(vn!=null && vn.length() > 0)
			return vn;
		else 
			return ConfigurationUtils.getVesionName(context);
	}
	/**
	 * @param dB_PATH the dB_PATH to set
	 */
	private void setDB_PATH(String dB_PATH) {
		DB_PATH = dB_PATH;
	}

	/**
	 * @return the dB_NAME
	 */
	public String getDB_NAME() {

		if(DB_NAME == null || DB_NAME.length()==0){
			DB_NAME = myContext.getResources().getString(R.string.db_name);
		}
		
		return DB_NAME;
	}

	/**
	 * @param name the dB_NAME to set
	 */
	private void setDB_NAME(String name) {
		DB_NAME = name;
	}

}
