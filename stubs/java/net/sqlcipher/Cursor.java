package net.sqlcipher;

/**
 * Stand-in for the app's fork of SQLCipher's cursor (the native library cannot load on a JVM).
 * It adds getters that read a column by its name. Like getInt(getColumnIndex(name)), a name the
 * row does not hold fails in the underlying android.database cursor.
 */
public interface Cursor extends android.database.Cursor {

	int getInt(String columnName);

	long getLong(String columnName);

	double getDouble(String columnName);

	String getString(String columnName);

	/**
	 * True when the column holds a nonzero integer, as the app stores its flags as 1 or 0.
	 */
	boolean getBoolean(String columnName);
}
