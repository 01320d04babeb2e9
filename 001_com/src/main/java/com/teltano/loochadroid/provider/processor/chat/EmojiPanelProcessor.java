/*
 * Manages the emoji packages shown in the panel. installPackage moves a downloaded archive into
 * the emoji directory and unzips it, and for each JSON descriptor it saves the full detail through
 * the detail processor plus a panel row placed before the existing ones. deleteDetail reverses
 * this: it marks the detail not downloaded, removes the panel row, and deletes the package's
 * folder and image files. Panel rows live in _emojis_in_panel and hold only an id and an order.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.EmojisDetail;
import com.teltano.loochadroid.model.server.EmojisList;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.EmojiPanelService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class EmojiPanelProcessor extends EmojiBaseProcessor implements EmojiPanelService {

	/**
	 * Stores the id and _order columns; on install the order comes from getLastOrder.
	 */
	@Override
	public void insertOrUpdate(EmojisDetail entity, SQLiteDatabase db) throws Exception {
		ContentValues contentValues = new ContentValues();
		MessageContent.putContentValuesNotNull(contentValues, "_id", entity.getId());
		MessageContent.putContentValuesNotNull(contentValues, "_order", entity.order);
		DatabaseHelper2.upsert(db, getTableName(), contentValues);
	}

	@Override
	public String getTableName() {
		return "_emojis_in_panel";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_EMOJIS_IN_PANEL, null);
		return false;
	}

	/**
	 * Removal runs in steps: the detail row is saved again with downloaded false, so it is kept
	 * but marked not downloaded, then the panel row is removed asynchronously, then local files
	 * are deleted.
	 */
	@Override
	public void deleteDetail(CacheEmojisDetail detail) {
		EmojisDetail emojisDetail = new EmojisDetail();
		emojisDetail.setId(detail.id);
		emojisDetail.downloaded = false;
		ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.EmojisDetailProcessor.class)
				.saveEntity(emojisDetail, -2);
		deleteEntityAsync(emojisDetail, -2);
		String emojiPath = LoochaCookie.getEmojiDir() + "/demoji/" + detail.id;
		File emojiFolder = new File(emojiPath);
		// The folder is deleted only when its canonical path lies under the demoji directory, so
		// an id that resolves elsewhere, for example one containing "..", deletes nothing.
		if (isInsideDir(new File(LoochaCookie.getEmojiDir() + "/demoji"), emojiFolder)) {
			FileUtils.deleteDir(emojiFolder);
		}
		FileUtils.deleteFile(FileUtils.urlToLocalPath(detail.icon));
		FileUtils.deleteFile(FileUtils.urlToLocalPath(detail.img));
		FileUtils.deleteFile(FileUtils.urlToLocalPath(detail.miniIcon));
		if (detail.emojis != null) {
			// Each emoji may be cached as both a .gif and a .png built from its src, so both local
			// paths are tried.
			for (Emoji emoji : detail.emojis) {
				String gifPath = FileUtils.urlToLocalPath(emoji.src + ".gif");
				String pngPath = FileUtils.urlToLocalPath(emoji.src + ".png");
				FileUtils.deleteFile(gifPath);
				FileUtils.deleteFile(pngPath);
			}
		}
		System.gc();
	}

	@Override
	public void installPackage(final String shareId, final String fileName) {
		File emojiDir = new File(LoochaCookie.getEmojiDir());
		if(!emojiDir.exists()){
			emojiDir.mkdirs();
		}
		String zipName = FileUtils.extractFileNameFromUrl(fileName);
		if(TextUtils.isEmpty(zipName))
			zipName = UUID.randomUUID().toString();
		String zipAbsolutePath  = LoochaCookie.getEmojiDir() + File.separator + zipName;
		final File zipfile = new File(zipAbsolutePath);
		File from = new File(fileName);
		// If the rename fails, for example across file systems, the install ends with nothing
		// unzipped or stored.
		boolean success = from.renameTo(zipfile);
		if(success){
			try {
				final String dirName = HashUtil.hash(shareId);
				FileUtils.unzip(zipAbsolutePath, new FileUtils.UnzipListener() {

					@Override
					public void onFileUnzipped(File file) {
						// Only JSON entries are handled, because they describe a package; other
						// extracted files stay where unzip put them.
						if(file.getName().endsWith(".json")){
							EmojisDetail detail = parseDetail(file);
							if(detail != null){
								ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.EmojisDetailProcessor.class)
										.saveEntity(detail,-2);
								EmojisDetail emojisList = new EmojisDetail();
								emojisList.setId(detail.getId());
								// The new panel row gets one less than the smallest stored order:
								// with orders 3 and 5 stored, it gets 2.
								emojisList.setOrder(getLastOrder());
								saveEntity(emojisList,-2);
							}
							// Once its data is stored, the descriptor is moved inside the emoji
							// directory to a name derived from the hashed shareId.
							file.renameTo(new File(LoochaCookie.getEmojiDir() + File.separator + dirName));
						}
					}

					@Override
					public void onProgress(int progress) {
						
					}
					
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rename the archive before deleting it
			File filedel = new File(zipAbsolutePath + "_del");
			zipfile.renameTo(filedel);
			filedel.delete();
		}
		
	}

	/**
	 * Reads the whole file into one buffer, parses it as JSON and marks the result downloaded;
	 * returns null for an empty file or when reading or parsing fails.
	 */
	EmojisDetail parseDetail(File detailFile) {
		EmojisDetail detail = null;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(detailFile,"r");
			int dataLen = (int) reader.length();
			if ( dataLen > 0) {
				byte[]jsonData = new byte[dataLen];
				reader.read(jsonData);
				detail = JsonUtil.getObject(jsonData, EmojisDetail.class);
				detail.downloaded = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {		
			e.printStackTrace();
		}finally{
			if (reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return detail;
	}

	/**
	 * True only for paths strictly below base. The separator is appended so that a sibling such as
	 * demoji2 does not match demoji, and base itself is rejected; paths that cannot be resolved
	 * give false.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void saveList(EmojisList emojis) {
		this.enqueueQueryDefault(emojis, EmojiPanelService.class);
	}

	// One less than the smallest stored order, or -1 when the panel is empty
	private int getLastOrder(){
		int order = -1;
		// Sorting by _order ascending with a limit of 1 returns the smallest stored order.
		Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), new String[] {"_order"}, null, null, null, null, "_order", String.valueOf(1));
		try{ 
			if (cursor!=null){
				if (cursor.moveToFirst()){
					order = cursor.getInt(0) - 1;
				}
			}
		}catch(Exception e){
			return order;
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
		return order;
	}

}
