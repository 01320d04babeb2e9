/*
 * Holds one image's media-store metadata. It is filled column by column from a Cursor through load
 * or through the setters, and turned into ContentValues for a write through generateContentValues.
 * Fields start with defaults, so an entry that is never loaded still produces a full set of
 * values. Loading overwrites only the fields whose columns the cursor has. The values written back
 * cover title, description, orientation, both dates, the mime type and, when set, the location,
 * and leave out the id, file path, size and bucket fields.
 */
package com.aviary.android.feather.library.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.provider.MediaStore;

import com.aviary.android.feather.library.log.LoggerFactory;

public class ImageEntry {
	/**
	 * Stays -1 unless load finds an _ID column; no setter assigns it.
	 */
	private long _id = -1;
	private String _data;
	/**
	 * Seconds since the epoch, the unit of the media store's DATE_ADDED; at 1,700,000,000,123 ms
	 * this starts as 1,700,000,000.
	 */
	private long _date_added = System.currentTimeMillis() / 1000;
	/**
	 * Milliseconds, the unit of DATE_TAKEN, so at construction the two date fields differ by a
	 * factor of 1000.
	 */
	private long _date_taken = System.currentTimeMillis();
	private String _description = "";
	private String _title = "";
	private long _size = -1;
	private int _orientation = 0;
	private String _mimeType = "image/jpeg";
	private Location _location;
	private long _bucket_id = -1;
	private String _bucket_name;

	/**
	 * Reads the cursor's current row, so the caller must position the cursor first. getColumnIndex
	 * returns -1 for a column the projection lacks, and each such column leaves its field at the
	 * default or earlier value; a cursor with only _ID and TITLE changes just _id and _title.
	 */
	public void load( Cursor cursor ) {

		int id_index = cursor.getColumnIndex( MediaStore.Images.Media._ID );
		int data_index = cursor.getColumnIndex( MediaStore.Images.Media.DATA );
		int date_added_index = cursor.getColumnIndex( MediaStore.Images.Media.DATE_ADDED );
		int date_taken_index = cursor.getColumnIndex( MediaStore.Images.Media.DATE_TAKEN );
		int description_index = cursor.getColumnIndex( MediaStore.Images.Media.DESCRIPTION );
		int title_index = cursor.getColumnIndex( MediaStore.Images.Media.TITLE );
		int size_index = cursor.getColumnIndex( MediaStore.Images.Media.SIZE );
		int orientation_index = cursor.getColumnIndex( MediaStore.Images.Media.ORIENTATION );
		int mimetype_index = cursor.getColumnIndex( MediaStore.Images.Media.MIME_TYPE );
		int latitude_index = cursor.getColumnIndex( MediaStore.Images.Media.LATITUDE );
		int longitude_index = cursor.getColumnIndex( MediaStore.Images.Media.LONGITUDE );
		int bucket_id_index = cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_ID );
		int bucket_name_index = cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME );

		if ( id_index > -1 ) _id = cursor.getLong( id_index );
		if ( data_index > -1 ) _data = cursor.getString( data_index );
		if ( date_added_index > -1 ) _date_added = cursor.getLong( date_added_index );
		if ( date_taken_index > -1 ) _date_taken = cursor.getLong( date_taken_index );
		if ( description_index > -1 ) _description = cursor.getString( description_index );
		if ( size_index > -1 ) _size = cursor.getLong( size_index );
		if ( orientation_index > -1 ) _orientation = cursor.getInt( orientation_index );
		if ( mimetype_index > -1 ) _mimeType = cursor.getString( mimetype_index );
		if ( title_index > -1 ) _title = cursor.getString( title_index );
		if ( bucket_id_index > -1 ) _bucket_id = cursor.getLong( bucket_id_index );
		if ( bucket_name_index > -1 ) _bucket_name = cursor.getString( bucket_name_index );

		// A location is built only when both columns are present and not null, and it replaces any
		// location set earlier.
		if ( latitude_index > -1 && longitude_index > -1 && !cursor.isNull( latitude_index ) && !cursor.isNull( longitude_index ) ) {
			double latitude = cursor.getDouble( latitude_index );
			double longitude = cursor.getDouble( longitude_index );
			_location = new Location( "" );
			_location.setLatitude( latitude );
			_location.setLongitude( longitude );
		}
	}

	public long getDateAdded() {
		return _date_added;
	}

	public void setDateAdded( long date ) {
		_date_added = date;
	}

	public long getDateTaken() {
		return _date_taken;
	}

	public void setDateTaken( long dateTaken ) {
		_date_taken = dateTaken;
	}

	public long getBucketId() {
		return _bucket_id;
	}

	public String getBucketDisplayName() {
		return _bucket_name;
	}

	/**
	 * Writes the fields to the logger one line per field; the location is not logged.
	 */
	public void print( LoggerFactory.Logger logger ) {
		logger.log( MediaStore.Images.Media._ID + ": " + _id );
		logger.log( MediaStore.Images.Media.TITLE + ": " + _title );
		logger.log( "time added: " + _date_added );
		logger.log( "time taken: " + _date_taken );
		logger.log( "data: " + _data );
		logger.log( "mime: " + _mimeType );
		logger.log( MediaStore.Images.Media.DESCRIPTION + ": " + _description );
		logger.log( MediaStore.Images.Media.ORIENTATION + ": " + _orientation );
		logger.log( "size: " + _size );
		logger.log( "bucket id: " + _bucket_id );
		logger.log( "bucket name: " + _bucket_name );
	}

	/**
	 * Builds a new ContentValues from the current fields on each call; the id, file path, size and
	 * bucket fields are never put into it.
	 */
	public ContentValues generateContentValues() {
		ContentValues values = new ContentValues();
		values.put( MediaStore.Images.Media.TITLE, _title );
		values.put( MediaStore.Images.Media.DESCRIPTION, _description );
		values.put( MediaStore.Images.Media.ORIENTATION, _orientation );
		values.put( MediaStore.Images.Media.DATE_ADDED, _date_added );
		values.put( MediaStore.Images.Media.DATE_TAKEN, _date_taken );
		values.put( MediaStore.Images.Media.MIME_TYPE, _mimeType );

		// Coordinates are added only when a location was loaded or set; otherwise those keys are
		// absent rather than stored as null.
		if ( null != _location ) {
			values.put( MediaStore.Images.Media.LATITUDE, _location.getLatitude() );
			values.put( MediaStore.Images.Media.LONGITUDE, _location.getLongitude() );
		}
		return values;
	}

	public void setData( String path ) {
		_data = path;
	}

	public void setDescription( String value ) {
		_description = value;
	}

	public void setTitle( String title ) {
		_title = title;
	}

	public void setSize( long size ) {
		_size = size;
	}

	public void setOrientation( int orientation ) {
		_orientation = orientation;
	}

	public void setMimeType( String mimeType ) {
		_mimeType = mimeType;
	}

	/**
	 * Stores the location as given; passing null makes generateContentValues leave the coordinates
	 * out.
	 */
	public void setLocation( Location location ) {
		_location = location;
	}

	// getter

	public long getId() {
		return _id;
	}

	public String getData() {
		return _data;
	}

	public String getDescription() {
		return _description;
	}

	public String getTitle() {
		return _title;
	}

	public long getSize() {
		return _size;
	}

	public int getOrientation() {
		return _orientation;
	}

	public String getMimeType() {
		return _mimeType;
	}

	public Location getLocation() {
		return _location;
	}

}
