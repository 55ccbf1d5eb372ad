/*
 * Keeps one shared writable SQLite database open and gives the app read and write methods for
 * cached server answers, courses, workout plans and their reminders, exercise and running records,
 * moments and comments, weights, menstruation and event tracking. Query methods call
 * isDatabaseUnavailableForQuery, which raises ptrCount under lock when the database is usable, and
 * they call releasePtr before returning. close waits on that same lock until the count falls to
 * zero, then closes the helper. Writers are synchronized on the instance and check
 * isDatabaseUnavailable first. Batch savers open a non-exclusive transaction, call the single-row
 * saver for each item and finish through endTransaction. Rows waiting for upload carry sync=0 and
 * are flipped to sync=1 once the caller reports them handled.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Process-wide singleton created through getInstance. The constructor opens the database at once,
 * and if opening throws, helper and db stay null, so every method sees the database as unavailable
 * and returns its fallback value.
 */
public class DatabaseManager {

	/**
	 * 查询指针计数超过这个值时，打印调用栈
	 */
	private static final int DB_PTR_COUNT_ALLOWED = 50;

	/**
	 * Static so the static notify and observer helpers can reach the ContentResolver. It is
	 * assigned only in the constructor, so those helpers throw a NullPointerException if they are
	 * called before any instance exists.
	 */
	public static Context appContext;
	/**
	 * Assigned lazily by getInstance. The context of the first caller decides which application
	 * context is kept.
	 */
	public static DatabaseManager instance;
	/**
	 * Set by openDatabase and cleared by close. Every method reaches db only after one of the two
	 * availability checks.
	 */
	public DatabaseHelper helper;
	public SQLiteDatabase db;
	/**
	 * 正在关闭数据库
	 */
	public boolean closing;

	/**
	 * Monitor that guards ptrCount and closing. close also waits on it, so a releasePtr call can
	 * wake that closing thread.
	 */
	public final Object lock = new Object();
	/**
	 * Number of query methods that passed isDatabaseUnavailableForQuery and have not yet called
	 * releasePtr. Nested queries add one each. For example, getCourses calling getJoinedCourseIds
	 * briefly raises the count from 1 to 2 and back.
	 */
	public int ptrCount = 0;

	/**
	 * Keeps the application context rather than the given one, so an Activity passed in is not
	 * retained by the static field.
	 */
	public DatabaseManager(Context context) {
		appContext = context.getApplicationContext();
		openDatabase();
	}

	/**
	 * Synchronized on the class, so two threads that race on the first call cannot build two
	 * instances and open the database twice.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	/**
	 * Write-ahead logging lets readers run alongside a writer on the same database. Any exception
	 * is printed and swallowed, leaving db at its previous value (null on the first open), which
	 * the availability checks then report as unavailable. After close, only a direct call to this
	 * method sets db again.
	 */
	public final void openDatabase() {
		try {
			helper = DatabaseHelper.getInstance(appContext);
			db = helper.getWritableDatabase();
			db.enableWriteAheadLogging();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds both the instance monitor and lock. lock.wait releases only lock, so synchronized
	 * writers stay blocked for the whole wait, while query methods can still finish and call
	 * releasePtr.
	 */
	public synchronized void close() {
		synchronized (lock) {
			closing = true;
			Logger.info("DBManager", "#close, ptr count: " + ptrCount);
			// 等待其它线程使用完成
			while (ptrCount > 0) {
				Logger.warn("DBManager",
						"#close, ptr count(while): " + ptrCount);
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Closing the helper closes db as well. Nulling both fields makes every later
			// availability check report the database as unavailable until openDatabase runs again.
			if (helper != null)
				helper.close();
			helper = null;
			db = null;
			closing = false;
		}
	}

	/**
	 * 释放查询指针，计数归零且正在关闭时唤醒等待的线程
	 */
	public final void releasePtr() {
		// Must run exactly once for each isDatabaseUnavailableForQuery call that returned false.
		// Callers that got true return early without calling it, because no increment happened in
		// that case.
		synchronized (lock) {
			ptrCount--;
			Logger.verbose("DBManager", "#notifyDBPtrCount, ptr count: " + ptrCount);
			if (ptrCount <= 0 && closing) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Tolerates null and already closed cursors, so finally blocks can call it even after a cursor
	 * was closed by hand before being reassigned.
	 */
	public final void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Pairs with beginTransactionNonExclusive in the batch methods. If setTransactionSuccessful
	 * was not reached, SQLite rolls the work back here. If the database was closed meanwhile, the
	 * call is skipped and only a stack trace is logged.
	 */
	public final void endTransaction() {
		if (isDatabaseUnavailable()) {
			return;
		}

		try {
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库连接可用时，增加指针
	 * 
	 * @return false-数据库连接可用
	 */
	public final boolean isDatabaseUnavailableForQuery() {
		synchronized (lock) {
			boolean isDBUnavailable = db == null || !db.isOpen();
			// The short-circuit means ptrCount is raised only when the database is open, which
			// keeps increments and releases balanced.
			if (!isDBUnavailable && ++ptrCount > DB_PTR_COUNT_ALLOWED) {
				StringBuilder builder = new StringBuilder("");
				Exception exception = new Exception("Database ptr count exception");
				StackTraceElement[] ste = exception.getStackTrace();
				for (int i = 0; i != ste.length; i++) {
					builder.append("_").append(ste[i]);
				}
				Logger.warn("DBManager", "#isDBUnavailableForQuery Call stack: " + builder.toString());
			}
			Logger.verbose("DBManager", "#isDBUnavailableForQuery, ptr count: " + ptrCount);
			return isDBUnavailable;
		}
	}

	/**
	 * Used by writers and other paths that do not reserve a ptr slot. When the database is missing
	 * or closed it only logs the current call stack and returns true.
	 */
	public final boolean isDatabaseUnavailable() {
		boolean isaDBUnavailable = db == null || !db.isOpen();

		if (isaDBUnavailable) {
			StringBuilder builder = new StringBuilder();
			Exception exception = new Exception("Database navailable exception");
			StackTraceElement[] ste = exception.getStackTrace();
			for (int i = 0; i != ste.length; i++) {
				builder.append("_").append(ste[i]);
			}
			Logger.warn("DBManager", "#isDBUnavailable Call stack: " + builder.toString());
		}

		return isaDBUnavailable;
	}

	public boolean isDatabaseAvailable() {
		return !isDatabaseUnavailable();
	}

	/**
	 * Notifies observers of a whole table by passing no row id.
	 */
	public static void notifyChange2(String tableName) {
		notifyChangeWithId(tableName, null);
	}

	/**
	 * Builds a content URI from a fixed authority, the table name and an optional row id. An empty
	 * table name does nothing, and an empty row id gives the table-level URI.
	 */
	public static void notifyChangeWithId(String tableName, String rowId) {
		if (TextUtils.isEmpty(tableName)) {
			return;
		}

		Uri uri;
		if (TextUtils.isEmpty(rowId)) {
			uri = Uri.parse("content://jp.velberia.fitness.fitness/" + tableName);
		} else {
			uri = Uri.parse("content://jp.velberia.fitness.fitness/" + tableName
					+ "/" + rowId);
		}
		appContext.getContentResolver().notifyChange(uri, null);
	}

	public static void registerObserver(String tableName,
			ContentObserver observer) {
		registerObserverWithId(tableName, null, observer);
	}

	/**
	 * Registers with notifyForDescendants set to true, so an observer on a table URI also hears
	 * notifyChangeWithId calls that add a row id. A null observer or an empty table name is
	 * ignored.
	 */
	public static void registerObserverWithId(String tableName, String rowId,
			ContentObserver observer) {
		if (TextUtils.isEmpty(tableName) || observer == null) {
			return;
		}

		Uri uri;
		if (TextUtils.isEmpty(rowId)) {
			uri = Uri.parse("content://jp.velberia.fitness.fitness/" + tableName);
		} else {
			uri = Uri.parse("content://jp.velberia.fitness.fitness/" + tableName
					+ "/" + rowId);
		}
		appContext.getContentResolver().registerContentObserver(uri, true,
				observer);
	}

	public static void unregisterObserver(ContentObserver observer) {
		if (observer == null) {
			return;
		}
		appContext.getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * Reads one value from the key/value cache table. It returns null when the key is absent, the
	 * query fails or the database is unavailable, and callers such as getCourses treat null as "no
	 * cache".
	 */
	public String getHash(String hashKey) {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}

		String hashValue = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT hash_value FROM hash WHERE hash_key=?",
					NetworkUtils.toStringArray(hashKey));
			if (cursor != null && cursor.moveToFirst()) {
				hashValue = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return hashValue;
	}

	/**
	 * Upsert: a lookup by key decides between update and insert. Being synchronized keeps other
	 * synchronized writers from slipping between the check and the write. It returns true only
	 * when a row changed or an insert produced a row id, and the finally block still closes the
	 * cursor after an early return.
	 */
	public synchronized boolean saveHash(String hashKey, String hashValue) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT hash_key FROM hash WHERE hash_key=?",
					NetworkUtils.toStringArray(hashKey));
			ContentValues values = new ContentValues();
			values.put("hash_key", hashKey);
			values.put("hash_value", hashValue);
			if (cursor != null && cursor.moveToFirst()) {
				if (db.update("hash", values, "hash_key=?",
						NetworkUtils.toStringArray(hashKey)) != 0) {
					return true;
				}
			} else {
				if (db.insert("hash", null, values) != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * Deletes every cached server answer of the hash table (TV settings, clear cache).
	 */
	public synchronized void clearCache() {
		if (isDatabaseUnavailable()) {
			return;
		}

		try {
			db.delete("hash", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有视频缩略图
	 */
	public HashMap<String, String> getVideoThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		if (isDatabaseUnavailableForQuery()) {
			return thumbnails;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT url,name FROM video_thumbnail", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					thumbnails.put(cursor.getString(0), cursor.getString(1));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return thumbnails;
	}

	/**
	 * 保存视频缩略图，URL已存在时更新
	 */
	public synchronized boolean saveVideoThumbnail(String url, String thumbName) {
		if (isDatabaseUnavailable()) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT name FROM video_thumbnail WHERE url=?",
					NetworkUtils.toStringArray(url));
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("name", thumbName);
			if (cursor != null && cursor.moveToFirst()) {
				if (db.update("video_thumbnail", values, "url=?",
						NetworkUtils.toStringArray(url)) != 0) {
					return true;
				}
			} else {
				if (db.insert("video_thumbnail", null, values) != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * 删除所有
	 */
	public synchronized void deleteMomentVideoThumbnails() {
		if (isDatabaseUnavailable()) {
			return;
		}
		if (db.delete("video_thumbnail", null, null) < 0) {
			Logger.error("DBManager", "#deleteMomentVideoThumbnails failed");
		}
	}

	/**
	 * Reads the first matching row's id and json. With no row, parseCourse receives recordId -1
	 * and an empty string, and whatever it returns for that input is passed back to the caller.
	 */
	public Course getCourseDetail(long courseId) {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}

		Cursor cursor = null;
		long recordId = -1;
		String json = "";

		try {
			cursor = db.query(true, "course_detail", NetworkUtils
					.toStringArray("id", "json"), "course_id=?", NetworkUtils
					.toStringArray(courseId), null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				recordId = cursor.getLong(0);
				json = cursor.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		Course courseDetail = NetworkUtils
				.parseCourse(recordId, json);

		releasePtr();
		return courseDetail;
	}

	/**
	 * Upsert keyed by course_id. The lookup only tests whether a row exists, and the selected
	 * last_timestamp is not compared with the new one.
	 */
	public synchronized boolean saveCourseDetail(long id, String json,
			long lastTimestamp) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		Logger.debug("DBManager", "#storeCourseDetail id: " + id);
		Cursor cursor = null;
		try {
			cursor = db.query(true, "course_detail", NetworkUtils
					.toStringArray("last_timestamp"), "course_id=?",
					NetworkUtils.toStringArray(id), null, null, null,
					null);

			ContentValues values = new ContentValues();
			values.put("course_id", id);
			values.put("last_timestamp", lastTimestamp);
			values.put("json", json);
			if (cursor != null && cursor.moveToFirst()) {
				if (db.update("course_detail", values, "course_id=?", NetworkUtils
						.toStringArray(id)) != 0) {
					return true;
				}
			} else {
				if (db.insert("course_detail", null, values) != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	public ArrayList<CourseItem> getCourses() {
		return getCourses(0);
	}

	/**
	 * limit小于1，返回全部已加入的课程
	 */
	public ArrayList<CourseItem> getCourses(int limit) {
		ArrayList<CourseItem> courses = new ArrayList<CourseItem>();
		if (isDatabaseUnavailableForQuery()) {
			return courses;
		}

		// 查询所有已经添加的课程
		ArrayList<Long> courseIds = getJoinedCourseIds();
		if (limit > 0) {
			ArrayList<Long> limitIds = new ArrayList<Long>();
			// Stops at the limit or at the end of the list, whichever comes first, so a limit
			// larger than the number of joined courses is harmless.
			for (int i = 0; i != limit && i < courseIds.size(); i++) {
				limitIds.add(courseIds.get(i));
			}
			courseIds = limitIds;
		}

		// 先从缓存的分类列表中查找已经加入的课程
		if (courseIds.size() != 0) {
			String jsonCategories = getHash("all_category");
			if (!TextUtils.isEmpty(jsonCategories)) {
				ArrayList<CategoryItem> categories = ResponseParser
						.parseCategoryList(jsonCategories, appContext);
				for (CategoryItem categoryItem : categories) {
					// 检查课程Id
					for (CourseItem courseItem : categoryItem.courses) {
						if (courseIds.contains(courseItem.id)) {
							courseItem.joined = true;
							courses.add(courseItem);
							// Long.valueOf makes this remove the element equal to the id. remove
							// with a primitive int would remove by list position instead.
							courseIds.remove(Long.valueOf(courseItem.id));
						}
						if (courseIds.size() == 0) {
							break;
						}
					}
					if (courseIds.size() == 0) {
						break;
					}
				}
			}
		}

		// 剩余的课程到数据库中查找，仍未找到的从服务器获取详情后再查一次
		if (courseIds.size() != 0) {
			Cursor cursor = null;
			// Joins the remaining ids as quoted literals for the IN clause, for example ids 5 and
			// 9 become '5','9'.
			try {// 创建字符串："'id1','id2','id3'"，方便获取查询
				StringBuilder builder = new StringBuilder();
				for (Iterator<Long> iterator = courseIds.iterator(); iterator
						.hasNext();) {
					builder.append("'").append(String.valueOf(iterator.next())).append("'");
					if (iterator.hasNext()) {
						builder.append(",");
					}
				}
				cursor = db.rawQuery(
						"SELECT id,json FROM course_detail WHERE course_id IN ("
								+ builder.toString() + ")", null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						CourseItem courseItem = NetworkUtils.parseCourse(
								cursor.getLong(0), cursor.getString(1));
						// Courses read from course_detail also get a DownloadItem for their banner
						// image, with type 3 and a local path under the image directory built from
						// the name parsed out of the url.
						if (courseItem != null) {
							courseIds.remove(Long.valueOf(courseItem.id));
							courseItem.joined = true;
							DownloadItem mediaItem = new DownloadItem();
							mediaItem.url = courseItem.banner;
							mediaItem.parseNameFromUrl();
							mediaItem.type = 3;
							mediaItem.localPath = FileUtils.getImageDir()
									+ mediaItem.getFullName();
							courseItem.download = mediaItem;

							courses.add(courseItem);
						}
					} while (cursor.moveToNext());
				}

				// Requests details for each still-missing id and stops as soon as the network is
				// unavailable. Then course_detail is queried again for the same id list, which is
				// not trimmed by this second pass.
				if (courseIds.size() != 0) {
					for (Iterator<Long> iterator = courseIds.iterator(); iterator
							.hasNext();) {
						long courseId = iterator.next();
						if (!NetworkUtils.isNetworkAvailable(appContext)) {
							break;
						}
						MomentApi.getInstance(appContext)
								.getCourseDetail(courseId);
					}

					builder = new StringBuilder();
					for (Iterator<Long> iterator = courseIds.iterator(); iterator
							.hasNext();) {
						builder.append("'").append(String.valueOf(iterator.next())).append("'");
						if (iterator.hasNext()) {
							builder.append(",");
						}
					}
					// The first cursor is closed before the variable is reassigned, because the
					// finally block only closes the cursor the variable holds at the end.
					closeCursor(cursor);
					cursor = db
							.rawQuery(
									"SELECT id,json FROM course_detail WHERE course_id IN ("
											+ builder.toString() + ")", null);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							CourseItem courseItem = NetworkUtils.parseCourse(
									cursor.getLong(0), cursor.getString(1));
							if (courseItem != null) {
								courseItem.joined = true;
								DownloadItem mediaItem = new DownloadItem();
								mediaItem.url = courseItem.banner;
								mediaItem.parseNameFromUrl();
								mediaItem.type = 3;
								mediaItem.localPath = FileUtils.getImageDir()
										+ mediaItem.getFullName();
								courseItem.download = mediaItem;

								courses.add(courseItem);
							}
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
		}

		releasePtr();
		return courses;
	}

	/**
	 * Only rows not soft-deleted, newest joined first. getCourses relies on this order when it
	 * applies its limit.
	 */
	public ArrayList<Long> getJoinedCourseIds() {
		ArrayList<Long> courseIds = new ArrayList<Long>();
		if (isDatabaseUnavailableForQuery()) {
			return courseIds;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery("SELECT course_id FROM joined_course WHERE deleted=0 ORDER BY create_timestamp DESC",
							null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					courseIds.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return courseIds;
	}

	/**
	 * Includes soft-deleted rows, so saveJoinedCourses can tell an existing row (update) from a
	 * new course (insert).
	 */
	public ArrayList<Long> getAllJoinedCourseIds() {
		ArrayList<Long> courseIds = new ArrayList<Long>();
		if (isDatabaseUnavailableForQuery()) {
			return courseIds;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery("SELECT course_id FROM joined_course ORDER BY create_timestamp DESC",
							null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					courseIds.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return courseIds;
	}

	/**
	 * 获取所有未同步的已加入课程
	 */
	public ArrayList<CourseRecord> getAllJoinedCourseIdsForSync() {
		ArrayList<CourseRecord> courses = new ArrayList<CourseRecord>();
		if (isDatabaseUnavailableForQuery()) {
			return courses;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT course_id, update_timestamp, deleted FROM joined_course WHERE sync=0 ORDER BY create_timestamp DESC",
							null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Long courseId = cursor.getLong(0);
					Long timestamp = cursor.getLong(1);
					Integer deleted = cursor.getInt(2);
					courses.add(new CourseRecord(courseId, deleted, 0, timestamp));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return courses;
	}

	/**
	 * Marks as synced only records whose syncState is not 0. One compiled statement is rebound for
	 * each record. A failure returns false, and because setTransactionSuccessful was not reached,
	 * endTransaction rolls back all the updates.
	 */
	public synchronized boolean markJoinedCoursesSynced(ArrayList<CourseRecord> courses) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			db.beginTransactionNonExclusive();
			String sql = "UPDATE joined_course SET sync=1 WHERE course_id=?";
			SQLiteStatement statement = db.compileStatement(sql);
			for (CourseRecord course : courses) {
				if (course.syncState == 0) {
					continue;// 未处理的不需要同步
				}
				statement.clearBindings();
				statement.bindLong(1, course.courseId);
				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	/**
	 * Reads the full joined id list once, before the transaction, and passes it to each
	 * saveJoinedCourse call. The list is not extended after an insert, so a course id that appears
	 * twice in the batch takes the insert path both times. One record failing does not roll back
	 * the others, because saveJoinedCourse catches its own errors.
	 */
	public synchronized int saveJoinedCourses(ArrayList<CourseRecord> courses) {
		if (isDatabaseUnavailable()) {
			return 0;
		}

		int successCount = 0;
		ArrayList<Long> joinedCourseIds = getAllJoinedCourseIds();
		try {
			db.beginTransactionNonExclusive();
			for (CourseRecord course : courses) {
				if (saveJoinedCourse(course, joinedCourseIds)) {
					successCount++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return successCount;
	}

	/**
	 * Soft delete: deleted=1 and sync=0 let the next upload push the removal. It returns true
	 * whenever the update did not throw, even if no row matched the id.
	 */
	public synchronized boolean markCourseDeleted(long courseId) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			ContentValues values = new ContentValues();
			values.put("deleted", 1);
			values.put("sync", 0);
			values.put("update_timestamp", System.currentTimeMillis());
			if (db.update("joined_course", values, "course_id=?", NetworkUtils
					.toStringArray(courseId)) >= 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * If a soft-deleted row exists, it is revived: deleted and sync are cleared and
	 * create_timestamp is kept. Otherwise a new row is inserted with both timestamps set to
	 * joinedTimestamp. sync=0 queues either change for upload.
	 */
	public synchronized boolean storeJoinedCourse(long courseId,
	                                              long joinedTimestamp) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		Logger.debug("DBManager", "#storeJoinedCourse id: " + courseId);
		Cursor cursor = null;
		try {
			cursor = db.query(true, "joined_course", NetworkUtils
					.toStringArray("create_timestamp"), "course_id=? AND deleted=1",
					NetworkUtils.toStringArray(courseId), null, null, null,
					null);

			ContentValues values = new ContentValues();
			if (cursor != null && cursor.moveToFirst()) {
				values.put("deleted", 0);
				values.put("sync", 0);
				values.put("update_timestamp", joinedTimestamp);
				if (db.update("joined_course", values, "course_id=?",
						NetworkUtils.toStringArray(courseId)) != 0) {
					return true;
				}
			} else {
				values.put("course_id", courseId);
				values.put("deleted", 0);
				values.put("sync", 0);
				values.put("create_timestamp", joinedTimestamp);
				values.put("update_timestamp", joinedTimestamp);
				if (db.insert("joined_course", null, values) != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * true--成功 false--失败
	 */
	public synchronized boolean saveJoinedCourse(CourseRecord course,
			ArrayList<Long> joinedCourseIds) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		ContentValues values = new ContentValues();
		try {
			if (joinedCourseIds.contains(course.courseId)) {
				// 更新
				values.put("deleted", course.deleted);
				values.put("sync", 1);
				values.put("update_timestamp", System.currentTimeMillis());
				if (db.update("joined_course", values, "course_id=?",
						NetworkUtils.toStringArray(course.courseId)) != 0) {
					return true;
				}
			} else {
				// 插入
				values.put("course_id", course.courseId);
				values.put("deleted", course.deleted);
				values.put("sync", 1);
				values.put("create_timestamp", System.currentTimeMillis());
				values.put("update_timestamp", System.currentTimeMillis());

				if (db.insert("joined_course", null, values) != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Only an undeleted row counts as joined. The id comparison matches the row found by the same
	 * query.
	 */
	public boolean isCourseJoined(long courseId) {
		boolean isCourseJoined = false;
		if (isDatabaseUnavailableForQuery()) {
			return isCourseJoined;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.query(true, "joined_course", NetworkUtils
							.toStringArray("course_id"),
							"course_id=? AND deleted=0", NetworkUtils
									.toStringArray(courseId), null, null, null,
							null);
			if (cursor != null && cursor.moveToFirst()) {
				if (courseId == cursor.getLong(0)) {
					isCourseJoined = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return isCourseJoined;
	}

	/**
	 * Lists joined plans other than the given one.
	 */
	public ArrayList<Long> getJoinedWorkoutPlanIds(long groupId) {
		ArrayList<Long> groupIds = new ArrayList<Long>();
		if (isDatabaseUnavailableForQuery()) {
			return groupIds;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT plan_id FROM workout_plan WHERE plan_id<>? AND has_joined=1",
							NetworkUtils.toStringArray(groupId));
			if (cursor != null && cursor.moveToFirst()) {
				do {
					groupIds.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return groupIds;
	}

	/**
	 * 获取训练计划
	 */
	public CourseGroup getWorkoutPlan(long groupId) {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}

		boolean hasJoined = false;
		boolean isActive = true;
		int noticeTime = 10;
		long startTime = 0;
		String json = "";

		Cursor cursor = null;
		long recordId = -1;
		try {
			cursor = db.query(true, "workout_plan", NetworkUtils.toStringArray(
					"id", "has_joined", "is_active", "notice_time",
					"start_time", "json"), "plan_id=?", NetworkUtils
					.toStringArray(groupId), null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				recordId = cursor.getLong(0);

				if (cursor.getInt(1) == 1) {
					hasJoined = true;
				}

				isActive = cursor.getInt(2) == 1;

				noticeTime = cursor.getInt(3);

				startTime = cursor.getLong(4);

				json = cursor.getString(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		CourseGroup courseGroup = NetworkUtils.parseCoursePlan(recordId,
				hasJoined, isActive, noticeTime, startTime, json);

		releasePtr();
		return courseGroup;
	}

	/**
	 * 保存训练计划：已加入时按编辑类型更新提醒，未加入时删除计划的提醒，然后刷新闹钟并更新计划
	 */
	public synchronized boolean savePlan(CourseGroup workoutPlan,
			int editingType) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			if (workoutPlan.hasJoined) {
				switch (editingType) {
				case 2:
					// 更新本地训练提醒
					ArrayList<Reminder> reminders = new ArrayList<Reminder>();
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(workoutPlan.startTime);
					int hours = calendar.get(Calendar.HOUR_OF_DAY);
					int minutes = calendar.get(Calendar.MINUTE);
					int seconds = calendar.get(Calendar.SECOND);

					int count = 0;// 记录当天已生成的提醒个数
					int day = 0;// 记录当前是第几天
					// i advances only when a reminder is made, and days whose count is 0 are
					// skipped. Trace with counts [1,0,2] and 3 courses: course 0 goes to today+0;
					// day 1 is skipped; courses 1 and 2 go to today+2. An exception from get when
					// the counts run out lands in the catch, and the method returns false.
					for (int i = 0; i != workoutPlan.courses.size();) {
						if (workoutPlan.dailyCourseCounts
								.get(day) == 0) {
							day++;
							continue;
						}

						// Each reminder starts from today at the plan's time of day and is then
						// shifted forward by the day offset, so reminders are placed relative to
						// the moment of saving.
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(Calendar.HOUR_OF_DAY, hours);
						calendar.set(Calendar.MINUTE, minutes);
						calendar.set(Calendar.SECOND, seconds);

						Reminder reminder = new Reminder();
						calendar.add(Calendar.DAY_OF_MONTH, day);
						reminder.userId = UserPreferences.getInstance(
								appContext).getUserId();
						reminder.groupId = workoutPlan.planId;
						reminder.courseIds = String.valueOf(workoutPlan.courses
								.get(i).id);
						// time, startDate and endDate are stored in seconds, while Calendar works
						// in milliseconds.
						reminder.time = calendar.getTimeInMillis()
								/ 1000L;
						// A weekday bitmask with one bit for each DAY_OF_WEEK value: Sunday (1)
						// gives 1 and Saturday (7) gives 64. getRemindersForDay tests the same
						// bit.
						reminder.weeks = (1 << (calendar
								.get(Calendar.DAY_OF_WEEK) - 1));
						// startDate and endDate bound the reminder to that single calendar day,
						// from 00:00:00 to 23:59:59.
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						reminder.startDate = calendar.getTimeInMillis()
								/ 1000L;
						calendar.set(Calendar.HOUR_OF_DAY, 23);
						calendar.set(Calendar.MINUTE, 59);
						calendar.set(Calendar.SECOND, 59);
						reminder.endDate = calendar.getTimeInMillis()
								/ 1000L;
						reminder.noticeTime = workoutPlan.noticeTime;
						reminder.uuid = UUID.randomUUID().toString().toUpperCase();
						reminders.add(reminder);

						// 判断是否提醒超过提醒次数.
						if (count + 1 == workoutPlan.dailyCourseCounts
								.get(day)) {
							day++;
							count = 0;
						} else {
							count++;
						}

						i++;
					}

					// saveReminders runs its own transaction. Each new reminder has a fresh uuid,
					// so saveReminder takes the insert path for it.
					int reminderCount = saveReminders(reminders);
					Logger.info("DBManager", "Store plan reminder count: "
							+ reminderCount);

					// Moves startTime to today at the same time of day before the plan row is
					// written below.
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.set(Calendar.HOUR_OF_DAY, hours);
					calendar.set(Calendar.MINUTE, minutes);
					calendar.set(Calendar.SECOND, seconds);
					workoutPlan.startTime = calendar.getTimeInMillis();
					break;
				default:
					// Other editing types patch the existing reminders of the plan in place
					// instead of generating new ones.
					updatePlanReminder(workoutPlan, editingType);
					break;
				}
			} else {
				// Leaving a plan soft-deletes its reminders so the deletion can be uploaded.
				markPlanRemindersDeleted(workoutPlan.planId);
			}

			ReminderManager.getInstance(appContext).refreshAlarms(
					getAllReminders());

			notifyChange2("reminder");
			ContentValues values = DbMapper.toPlanValues(workoutPlan, editingType);
			if (db.update("workout_plan", values, "plan_id=?",
					NetworkUtils.toStringArray(workoutPlan.planId)) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Selects active, undeleted reminders whose date range contains the given instant (compared in
	 * seconds) and whose weeks mask includes that weekday. Example: Wednesday has DAY_OF_WEEK 4,
	 * so the flag is 8, and weeks value 10 matches because 10&8 is 8. It returns null when the
	 * database is unavailable and an empty list when nothing matches.
	 */
	public ArrayList<Reminder> getRemindersForDay(Calendar calendar) {
		long timestamp = calendar.getTimeInMillis() / 1000L;
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int weekDayFlag = 1 << (dayOfWeek - 1);
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		ArrayList<Reminder> reminders = new ArrayList<Reminder>();

		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM reminder WHERE deleted=0 "
					+ "AND isActive=1 AND startDate<=" + timestamp
					+ " AND endDate>=" + timestamp + " AND (weeks&"
					+ weekDayFlag + ")=" + weekDayFlag
					+ " ORDER BY startDate DESC";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Reminder reminder = new Reminder();
					DbMapper.readReminder(cursor, reminder);
					reminders.add(reminder);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return reminders;
	}

	/**
	 * Returns null when the database is unavailable, not an empty list. savePlan passes the result
	 * straight to refreshAlarms.
	 */
	public ArrayList<Reminder> getAllReminders() {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		ArrayList<Reminder> reminders = new ArrayList<Reminder>();

		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM reminder WHERE deleted=0 ORDER BY startDate DESC";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Reminder reminder = new Reminder();
					DbMapper.readReminder(cursor, reminder);
					reminders.add(reminder);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return reminders;
	}

	/**
	 * 返回激活并且当前有效的提醒的个数
	 */
	public int countActiveReminders() {
		long timestamp = Calendar.getInstance().getTimeInMillis()
				/ 1000L;
		if (isDatabaseUnavailableForQuery()) {
			return -1;
		}

		Cursor cursor = null;
		int count = -1;
		try {
			String sql = "SELECT COUNT(*) FROM reminder WHERE deleted=0 AND isActive=1 "
					+ "AND startDate<="
					+ timestamp
					+ " AND endDate>="
					+ timestamp;
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return count;
	}

	/**
	 * 按uuid保存提醒，已存在时更新，否则插入
	 */
	public synchronized boolean saveReminder(Reminder reminder) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			// The uuid lookup yields a Reminder filled from the row when one exists. When nothing
			// matches it is a fresh Reminder never filled from a cursor, and the uuid comparison
			// then picks the insert path.
			Reminder storedReminder = getReminderByUuid(reminder.uuid);
			if (reminder.uuid.equals(storedReminder.uuid)) {
				return updateReminder(reminder);
			}
			return insertReminder(reminder);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * All saves share one transaction. Because saveReminder catches its own errors, a failed
	 * reminder only lowers the count and does not roll back the others.
	 */
	public synchronized int saveReminders(ArrayList<Reminder> reminders) {
		if (isDatabaseUnavailable()) {
			return 0;
		}

		int successCount = 0;
		try {
			db.beginTransactionNonExclusive();
			for (Reminder reminder : reminders) {
				if (saveReminder(reminder)) {
					successCount++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return successCount;
	}

	/**
	 * Includes soft-deleted rows, so deletions are uploaded too.
	 */
	public ArrayList<Reminder> getUnsyncedReminders() {
		ArrayList<Reminder> reminders = new ArrayList<Reminder>();
		if (isDatabaseUnavailableForQuery()) {
			return reminders;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM reminder WHERE sync=0", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Reminder reminder = new Reminder();
					DbMapper.readReminder(cursor, reminder);
					reminders.add(reminder);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return reminders;
	}

	/**
	 * Writes the new row id, or -1 on failure, back into reminder.id. markRemindersSynced later
	 * matches rows by that id.
	 */
	public synchronized boolean insertReminder(Reminder reminder) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			ContentValues values = DbMapper.toReminderValues(reminder);
			reminder.id = db.insert("reminder", null, values);
			if (reminder.id != -1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Clears sync on the object before mapping, so the stored row is picked up again by
	 * getUnsyncedReminders. Rows are matched by uuid, not by id.
	 */
	public synchronized boolean updateReminder(Reminder reminder) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			reminder.sync = 0;
			ContentValues values = DbMapper.toReminderValues(reminder);
			if (db.update("reminder", values, "uuid=?",
					new String[]{String.valueOf(reminder.uuid)}) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Entries left at sync 0 are skipped. For the others the server's remoteId and uuid are stored
	 * against the local id, all in one transaction that rolls back on any failure.
	 */
	public synchronized boolean markRemindersSynced(ArrayList<Reminder> reminders) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			db.beginTransactionNonExclusive();
			String sql = "UPDATE reminder SET sync=1, remoteId=? ,uuid=? WHERE id=?";
			SQLiteStatement statement = db.compileStatement(sql);
			for (Reminder reminder : reminders) {
				if (reminder.sync == 0) {
					continue;// 未处理的不需要同步
				}
				statement.clearBindings();
				statement.bindLong(1, reminder.remoteId);
				statement.bindString(2, reminder.uuid);
				statement.bindLong(3, reminder.id);
				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	/**
	 * Never null once the database is available. A missing id yields a blank Reminder, and LIMIT 1
	 * means the mapper runs at most once.
	 */
	public Reminder getReminderById(long id) {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		Reminder reminder = new Reminder();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM reminder WHERE id=" + id
					+ " LIMIT 1;", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DbMapper.readReminder(cursor, reminder);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return reminder;
	}

	/**
	 * Same contract as getReminderById but keyed by uuid. saveReminder depends on the blank-object
	 * result for unknown uuids.
	 */
	public final Reminder getReminderByUuid(String uuid) {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		Reminder reminder = new Reminder();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM reminder WHERE uuid=? LIMIT 1;",
					new String[]{uuid});
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DbMapper.readReminder(cursor, reminder);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return reminder;
	}

	/**
	 * Soft delete with sync=0, so the removal is uploaded. It returns false when no row has that
	 * id.
	 */
	public synchronized boolean markReminderDeleted(long id) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		values.put("sync", 0);
		try {
			if (db.update("reminder", values, "id=?",
					new String[]{String.valueOf(id)}) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存训练计划，configs依次为has_joined、is_active、notice_time、start_time
	 */
	public synchronized boolean storeWorkoutPlan(long groupId, String json,
			long... configs) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		Logger.debug("DBManager", "#storeWorkoutPlan id: " + groupId);
		Cursor cursor = null;
		try {
			cursor = db.query(true, "workout_plan", NetworkUtils.toStringArray(
					"has_joined"), "plan_id=?", NetworkUtils
					.toStringArray(groupId), null, null, null, null);

			ContentValues values = new ContentValues();
			values.put("plan_id", groupId);
			if (!TextUtils.isEmpty(json)) {
				values.put("json", json);
			}

			for (int i = 0; i != configs.length; i++) {
				switch (i) {
				case 0:
					values.put("has_joined", (int) configs[0]);
					break;
				case 1:
					values.put("is_active", (int) configs[1]);
					break;
				case 2:
					values.put("notice_time", (int) configs[2]);
					break;
				case 3:
					values.put("start_time", configs[3]);
					break;
				}
			}

			if (cursor != null && cursor.moveToFirst()) {
				if (db.update("workout_plan", values, "plan_id=?",
						NetworkUtils.toStringArray(groupId)) != 0) {
					return true;
				}
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 21);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				if (configs.length < 4) {
					values.put("start_time", calendar.getTimeInMillis());
				}
				if (configs.length < 3) {
					values.put("notice_time", 10);
				}
				if (db.insert("workout_plan", null, values) != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * 按编辑类型更新计划下未删除的提醒，并设置sync=0
	 */
	public final synchronized void updatePlanReminder(CourseGroup courseGroup,
			int type) {
		if (isDatabaseUnavailable()) {
			return;
		}

		try {
			ContentValues values = new ContentValues();
			values.put("sync", 0);
			switch (type) {
			// 练习提醒
			case 0:
				values.put("noticeTime", courseGroup.noticeTime);
				break;
			// 时间
			case 1:
				values.put("time", (courseGroup.startTime / 1000L));
				break;
			// 提醒状态(有效性)
			case 3:
				values.put("isActive", courseGroup.active ? 1 : 0);
				break;
			}

			if (db.update("reminder", values,
					"group_id=? AND deleted=0",
					NetworkUtils.toStringArray(courseGroup.planId)) == 0) {
				Logger.error("DBManager", "Update plan reminder failed: "
						+ courseGroup.planId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除未登录用户在指定计划下的提醒
	 */
	public synchronized void deleteLocalPlanReminders(ArrayList<Long> groups) {
		// Hard-deletes, because reminders of a user who never logged in (userId -1) have nothing
		// to sync. An empty group list returns before an IN clause could be built.
		if (isDatabaseUnavailable() || groups.size() == 0) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i != groups.size(); i++) {
			builder.append("'").append(groups.get(i)).append("'");
			if (i != groups.size() - 1) {
				builder.append(",");
			}
		}
		int count = db.delete("reminder",
				"userId=? AND group_id IN (" + builder.toString() + ")",
				NetworkUtils.toStringArray(-1L));
		if (count < 0) {
			Logger.error("DBManager", "#deleteLocalPlanReminders failed");
		}
	}

	/**
	 * Compares local_time in milliseconds with the current time, so records stamped in the future
	 * are left out. It returns null when the database is unavailable.
	 */
	public ArrayList<CourseLog> getExerciseRecordsBeforeNow() {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		ArrayList<CourseLog> courseLogs = new ArrayList<CourseLog>();

		long timestamp = System.currentTimeMillis();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM exercise_record WHERE local_time<"
									+ timestamp, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CourseLog courseLog = new CourseLog();
					DbMapper.readExerciseRecord(cursor, courseLog);
					courseLogs.add(courseLog);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return courseLogs;
	}

	/**
	 * 按服务器记录ID或本地ID保存训练记录，已存在时更新
	 */
	public synchronized boolean saveExerciseRecord(CourseLog courseLog) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		Cursor cursor = null;
		try {
			cursor = db.query(true, "exercise_record", NetworkUtils
					.toStringArray("id"), "(record_id!=-1"
							+ " AND record_id=?) OR id=?", NetworkUtils
							.toStringArray(courseLog.recordId, courseLog.id),
					null, null, null, null);

			ContentValues values = DbMapper.toExerciseValues(courseLog);
			if (cursor != null && cursor.moveToFirst()) {
				// 更新
				courseLog.id = cursor.getLong(0);
				if (db.update("exercise_record", values, "id=?",
						NetworkUtils.toStringArray(courseLog.id)) != 0) {
					return true;
				}
			} else {
				courseLog.id = db.insert("exercise_record", null, values);
				if (courseLog.id != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * Returns -1 when the database is unavailable, otherwise the number of records saved inside
	 * one shared transaction.
	 */
	public synchronized int saveExerciseRecords(ArrayList<CourseLog> courses) {
		if (isDatabaseUnavailable()) {
			return -1;
		}

		int syncedCount = 0;
		try {
			db.beginTransactionNonExclusive();
			for (CourseLog courseLog : courses) {
				if (saveExerciseRecord(courseLog)) {
					syncedCount++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return syncedCount;
	}

	/**
	 * Records left at sync 0 are skipped. The server's record_id, user_id and uuid are written
	 * back by local id, and any failure rolls back the whole batch and returns false.
	 */
	public synchronized boolean markExerciseRecordsSynced(
			ArrayList<CourseLog> courseLogs) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			String sql = "UPDATE exercise_record SET sync=1"
					+ ",record_id=?,user_id=?,uuid=? WHERE id=?";
			db.beginTransactionNonExclusive();
			SQLiteStatement statement = db.compileStatement(sql);
			for (CourseLog courseLog : courseLogs) {
				if (courseLog.sync == 0) {
					continue;// 未处理的不需要同步
				}
				statement.clearBindings();
				statement.bindLong(1, courseLog.recordId);
				statement.bindLong(2, courseLog.userId);
				statement.bindString(3, courseLog.uuid);
				statement.bindLong(4, courseLog.id);
				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	/**
	 * 获取所有未同步的训练记录
	 */
	public ArrayList<CourseLog> getUnsyncedExerciseRecords() {
		ArrayList<CourseLog> courses = new ArrayList<CourseLog>();
		if (isDatabaseUnavailableForQuery()) {
			return courses;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM exercise_record WHERE sync=0", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CourseLog course = new CourseLog();
					DbMapper.readExerciseRecord(cursor, course);
					courses.add(course);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		releasePtr();
		return courses;
	}

	/**
	 * 统计指定课程的训练记录数
	 */
	public int countExerciseRecordsForCourse(long groupId) {
		if (isDatabaseUnavailableForQuery()) {
			return 0;
		}

		Cursor cursor = null;
		int count = 0;

		try {
			cursor = db.rawQuery("SELECT id FROM exercise_record WHERE course_id="
					+ groupId, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return count;
	}

	/**
	 * 将计划下的提醒标记为删除并待同步
	 */
	public final synchronized void markPlanRemindersDeleted(long groupId) {
		if (isDatabaseUnavailable()) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		values.put("sync", 0);

		try {
			if (db.update("reminder", values,
					"group_id=?",
					NetworkUtils.toStringArray(groupId)) == 0) {
				Logger.error("DBManager", "Deleting plan reminders failed: "
						+ groupId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean saveMoment(Moment moment) {
		return saveMomentWithIndexes(moment, -3);
	}

	/**
	 * 保存动态，服务器ID已存在时更新
	 */
	public synchronized boolean saveMomentWithIndexes(Moment item, int index, int... modes) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id FROM moment WHERE server_id=?",
					NetworkUtils.toStringArray(item.serverId));

			ContentValues values = DbMapper.toMomentValues(item, index, modes);
			if (cursor != null && cursor.moveToFirst()) {
				if (db.update("moment", values, "server_id=?",
						NetworkUtils.toStringArray(item.serverId)) != 0) {
					return true;
				}
			} else {
				item.id = db.insert("moment", null, values);
				if (item.id != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * Each moment's stored index is its list position plus offsetIndex. Example: offset 20 gives
	 * the third item index 22, so pages saved later keep their order behind earlier ones.
	 */
	public synchronized int saveMoments(ArrayList<Moment> courses, int mode, int offsetIndex) {
		if (isDatabaseUnavailable()) {
			return -1;
		}

		int successCount = 0;
		try {
			db.beginTransactionNonExclusive();
			for (int i = 0; i != courses.size(); i++) {
				if (saveMomentWithIndexes(courses.get(i), i + offsetIndex, mode)) {
					successCount++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}

		return successCount;
	}

	/**
	 * Each timeline has its own index column, and -1 marks a moment that is not in that timeline.
	 * Mode 2 is further limited to one user. A mode other than 0, 1 or 2 leaves the cursor null,
	 * and an empty list is returned.
	 */
	public ArrayList<Moment> getMoments(int mode, int offsetIndex, long userId) {
		ArrayList<Moment> moments = new ArrayList<Moment>();
		if (isDatabaseUnavailableForQuery()) {
			return moments;
		}

		Cursor cursor = null;
		try {
			switch (mode) {
			case 0:
				cursor = db
						.rawQuery(
								"SELECT * FROM moment WHERE public_index>=? AND public_index<>-1 "
										+ "ORDER BY public_index ASC, create_timestamp DESC",
								NetworkUtils.toStringArray(offsetIndex));
				break;
			case 1:
				cursor = db
						.rawQuery(
								"SELECT * FROM moment WHERE follow_index>=? AND follow_index<>-1 "
										+ "ORDER BY follow_index ASC, create_timestamp DESC",
								NetworkUtils.toStringArray(offsetIndex));
				break;
			case 2:
				cursor = db
						.rawQuery(
								"SELECT * FROM moment WHERE single_index>=? AND single_index<>-1 AND user_id=? "
										+ "ORDER BY single_index ASC, create_timestamp DESC",
								NetworkUtils.toStringArray(offsetIndex,
										userId));
				break;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Moment moment = new Moment();
					DbMapper.readMoment(cursor, moment);
					moments.add(moment);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return moments;
	}

	/**
	 * 清除指定时间线的动态顺序，并删除只属于该时间线的动态
	 */
	public synchronized void clearMomentIndex(int mode, long userId) {
		if (isDatabaseUnavailable()) {
			return;
		}

		int indexCount = 0;
		ContentValues values = new ContentValues();
		switch (mode) {
		case 0:
			indexCount = db.delete("moment", "public_index<>-1"
					+ " AND follow_index=-1 AND single_index=-1", null);
			if (indexCount < 0) {
				Logger.error("DBManager", "#deleteMoments failed: " + mode);
			}
			values.put("public_index", -1);
			break;
		case 1:
			indexCount = db.delete("moment", "public_index=-1"
					+ " AND follow_index<>-1 AND single_index=-1", null);
			if (indexCount < 0) {
				Logger.error("DBManager", "#deleteMoments failed: " + mode);
			}
			values.put("follow_index", -1);
			break;
		case 2:
			indexCount = db.delete("moment", "public_index=-1"
					+ " AND follow_index=-1 AND single_index<>-1 AND user_id=?",
					NetworkUtils.toStringArray(userId));
			if (indexCount < 0) {
				Logger.error("DBManager", "#deleteMoments failed: " + mode);
			}
			values.put("single_index", -1);
			break;
		}

		if (mode == 2) {
			indexCount = db.update("moment", values, "user_id=?",
					NetworkUtils.toStringArray(userId));
		} else {
			indexCount = db.update("moment", values, null, null);
		}
		if (indexCount != 0) {
			Logger.debug("DBManager", "Update count: " + indexCount);
		}
	}

	/**
	 * 删除指定动态及其评论
	 */
	public synchronized void deleteMoment(long serverId) {
		if (isDatabaseUnavailable()) {
			return;
		}

		int count = db.delete("moment", "server_id=?",
				NetworkUtils.toStringArray(serverId));
		if (count < 0) {
			Logger.error("DBManager", "#deleteMoment failed: " + serverId);
		}
		deleteComments(serverId);
	}

	/**
	 * Clears all moments and comments. Thumbnails and the temp directory are wiped only when that
	 * directory has grown past the size limit.
	 */
	public synchronized void clearLocalMoments() {
		if (isDatabaseUnavailable()) {
			return;
		}

		if (db.delete("moment", null, null) < 0) {
			Logger.error("DBManager", "Delete local moments failed");
		}
		if (db.delete("comment", null, null) < 0) {
			Logger.error("DBManager", "Delete local comments failed");
		}
		// 临时目录超过100MB时清除视频缩略图
		if (FileUtils.getDirSize(FileUtils.getTempDir()) > 104857600L) {
			if (db.delete("video_thumbnail", null, null) < 0) {
				Logger.error("DBManager", "Delete video thumbnails failed");
			}
			FileUtils.deleteRecursively(FileUtils.getTempDir());
		}
	}

	/**
	 * Upsert keyed by server_id. The insert path writes the new local id into comment.id.
	 */
	public synchronized boolean saveComment(Comment comment) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id FROM comment WHERE server_id=?",
					NetworkUtils.toStringArray(comment.serverId));

			ContentValues values = DbMapper.toCommentValues(comment);
			if (cursor != null && cursor.moveToFirst()) {
				if (db.update("comment", values, "server_id=?",
						NetworkUtils.toStringArray(comment.serverId)) != 0) {
					return true;
				}
			} else {
				comment.id = db.insert("comment", null, values);
				if (comment.id != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * Returns -1 when the database is unavailable, otherwise how many comments were saved inside
	 * one transaction.
	 */
	public synchronized int saveComments(ArrayList<Comment> comments) {
		if (isDatabaseUnavailable()) {
			return -1;
		}

		int successCount = 0;
		try {
			db.beginTransactionNonExclusive();
			for (Comment comment : comments) {
				if (saveComment(comment)) {
					successCount++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return successCount;
	}

	/**
	 * Looks comments up by the moment's server id, newest first.
	 */
	public ArrayList<Comment> getComments(long serverId) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		if (isDatabaseUnavailableForQuery()) {
			return comments;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM comment WHERE moment_id=? ORDER BY create_timestamp DESC",
							NetworkUtils.toStringArray(serverId));
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Comment comment = new Comment();
					DbMapper.readComment(cursor, comment);
					comments.add(comment);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return comments;
	}

	/**
	 * 按动态删除评论
	 */
	public synchronized void deleteComments(long serverId) {
		if (isDatabaseUnavailable()) {
			return;
		}

		int count = db.delete("comment", "moment_id=?",
				NetworkUtils.toStringArray(serverId));
		if (count < 0) {
			Logger.error("DBManager", "#deleteComments failed: " + serverId);
		}
	}

	/**
	 * Returns a blank Moment, not null, when no row has that server id.
	 */
	public Moment getMomentByServerId(long serverId) {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}

		Moment moment = new Moment();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM moment WHERE server_id=?",
					NetworkUtils.toStringArray(serverId));
			if (cursor != null && cursor.moveToFirst()) {
				DbMapper.readMoment(cursor, moment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return moment;
	}

	/**
	 * 点赞数量更新
	 */
	public synchronized boolean updateLikeCount(long serverId, int likeCount) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("like_count", likeCount);
		if (db.update("moment", values, "server_id=?",
				NetworkUtils.toStringArray(serverId)) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * 评论数量更新
	 */
	public synchronized boolean updateCommentCount(long serverId,
			int commentCount) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("comment_count", commentCount);
		if (db.update("moment", values, "server_id=?",
				NetworkUtils.toStringArray(serverId)) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * 获取训练记录对应的课程名称，数据库中找不到的课程使用默认课程名称
	 */
	public SparseArray<String> getCourseNamesById(ArrayList<CourseLog> courseLogs) {
		// Keys are course ids cast to int, so duplicate ids collapse into one entry, and ids
		// outside the int range would wrap to other keys. Every key starts with the default name
		// and is overwritten when course_detail has the course. It returns null when the database
		// is unavailable.
		SparseArray<String> courseNames = new SparseArray<String>();
		StringBuilder builder = new StringBuilder();
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}

		for (CourseLog courseLog : courseLogs) {
			courseNames.put((int) courseLog.courseId, appContext.getString(StringResourceIds.default_course_name));
		}
		// Builds an unquoted comma list of the distinct keys for the IN clause.
		for (int i = 0; i != courseNames.size(); i++) {
			builder.append(courseNames.keyAt(i));
			if (i != courseNames.size() - 1) {
				builder.append(",");
			}
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT course_id,json FROM course_detail WHERE course_id in ("
							+ builder.toString() + ")", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					long courseId = cursor.getLong(0);
					String json = cursor.getString(1);
					courseNames.setValueAt(courseNames.indexOfKey((int) courseId),
							NetworkUtils.getCourseName(courseId, json));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return courseNames;
	}

	/**
	 * 从缓存的分类（没有缓存时从服务器）中查找指定课程的名称
	 */
	public SparseArray<String> getCourseNames(ArrayList<Long> courseIds) {
		// Unlike the query methods, it does not reserve a ptr slot itself, because getHash does
		// its own. Without a cached category list it asks the server, and only a result code of 1
		// has its data used. Courses not found in any category are simply absent from the result.
		SparseArray<String> courseNames = new SparseArray<String>();
		String jsonCategories = getHash("all_category");
		ArrayList<CategoryItem> categories;
		if (TextUtils.isEmpty(jsonCategories)) {
			categories = null;
			if (NetworkUtils.isNetworkAvailable(appContext)) {
				ApiResult result = MomentApi.getInstance(appContext).getCategories();
				if (result.code == 1) {
					categories = (ArrayList<CategoryItem>) result.data;
				}
			}
		} else {
			categories = ResponseParser.parseCategoryList(jsonCategories, appContext);
		}
		if (categories != null) {
			for (CategoryItem categoryItem : categories) {
				for (CourseItem course : categoryItem.courses) {
					if (courseIds.contains(course.id)) {
						courseNames.put((int) course.id, course.name);
					}
				}
			}
		}
		return courseNames;
	}

	/**
	 * 在缓存的分类中查找课程
	 */
	public CourseItem findCourseInCategories(long courseId) {
		// The inner break only leaves the current category, so if the id occurs in several
		// categories, the last match wins.
		String jsonCategories = getHash("all_category");
		CourseItem course = null;
		if (!TextUtils.isEmpty(jsonCategories)) {
			for (CategoryItem categoryItem : (ArrayList<CategoryItem>) ResponseParser.parseCategoryList(jsonCategories, appContext)) {
				for (CourseItem courseItem : categoryItem.courses) {
					if (courseItem.id == courseId) {
						course = courseItem;
						break;
					}
				}
			}
		}
		return course;
	}

	/**
	 * Merges weights, runs and exercise records into one entry per local calendar day. Example:
	 * day 5 of month 3 of year Y becomes key Y*10000+305. Rows are read oldest first, so the last
	 * weight of a day overwrites earlier ones, and times and calories add up.
	 */
	public SparseArray<DailyStats> getDailyStats() {
		SparseArray<DailyStats> data = new SparseArray<DailyStats>();
		if (isDatabaseUnavailableForQuery()) {
			return data;
		}

		Calendar calendar = Calendar.getInstance();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT value,time FROM health WHERE quantity_type=1 ORDER BY time ASC", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					float weight = cursor.getFloat(0);
					calendar.setTimeInMillis(cursor.getLong(1));
					int date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
					if (data.get(date) == null) {
						DailyStats dailyData = new DailyStats();
						dailyData.weight = weight;
						data.put(date, dailyData);
					} else {
						data.get(date).weight = weight;
					}
				} while (cursor.moveToNext());
			}

			closeCursor(cursor);
			cursor = db.rawQuery("SELECT timeIntervalSinceStart,calorie,localTime,localTime FROM running_record ORDER BY localTime ASC", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Running stores its duration as a float and its localTime in seconds. The
					// duration is truncated to an int, and localTime is scaled to milliseconds
					// before computing the day key.
					int totalTime = (int) cursor.getFloat(0);
					int calorie = cursor.getInt(1);
					calendar.setTimeInMillis(cursor.getLong(2) * 1000L);
					int date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
					if (data.get(date) == null) {
						DailyStats dailyData = new DailyStats();
						dailyData.title = appContext.getString(StringResourceIds.Running);
						dailyData.totalTime = totalTime;
						dailyData.calorie += calorie;
						data.put(date, dailyData);
					} else {
						data.get(date).totalTime += totalTime;
						data.get(date).calorie += calorie;
						data.get(date).title = appContext.getString(StringResourceIds.Running);
					}
				} while (cursor.moveToNext());
			}
			closeCursor(cursor);
			cursor = db.rawQuery("SELECT course_id,total_time,calorie,local_time FROM exercise_record ORDER BY local_time ASC", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int courseId = (int) cursor.getLong(0);
					int totalTime = cursor.getInt(1);
					int calorie = cursor.getInt(2);
					calendar.setTimeInMillis(cursor.getLong(3));
					int date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
					if (data.get(date) == null) {
						DailyStats dailyData = new DailyStats();
						dailyData.totalTime = totalTime;
						dailyData.calorie = calorie;
						// Keeps each course id once per day. fillCourseNames later turns these ids
						// into lines of the day's title.
						if (!dailyData.courseIds.contains(courseId)) {
							dailyData.courseIds.add(courseId);
						}
						data.put(date, dailyData);
					} else {
						data.get(date).totalTime += totalTime;
						data.get(date).calorie += calorie;
						if (!data.get(date).courseIds.contains(courseId)) {
							data.get(date).courseIds.add(courseId);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		releasePtr();
		return data;
	}

	/**
	 * 分步查找课程名称并填入每天的数据，返回更新后的状态标记：
	 * 4--已查找缓存的分类，8--已查找数据库，1--已完成，2--出错
	 */
	public int fillCourseNames(SparseArray<DailyStats> data, ArrayList<Integer> ids, int flag) {
		// Does one lookup stage per call and returns the updated flag, so the caller keeps calling
		// until bit 1 is set. Found ids are removed from ids, so later stages only search for the
		// rest. Example: flag 0 returns 4, the next call returns 12 (or 14 on an error), and the
		// next one sets 1. An empty ids list sets 1 at once.
		if (ids.size() != 0 && !NetworkUtils.hasFlag(flag, 1)) {
			SparseArray<String> courseNames = new SparseArray<String>();
			ArrayList<Integer> needToDeleteIds = new ArrayList<Integer>();
			StringBuilder builder = new StringBuilder();

			if (!NetworkUtils.hasFlag(flag, 4)) {
				// 从缓存的分类中查找课程名称
				String jsonCategories = getHash("all_category");
				if (!TextUtils.isEmpty(jsonCategories)) {
					ArrayList<CategoryItem> categories = ResponseParser.parseCategoryList(jsonCategories, appContext);
					for (CategoryItem categoryItem : categories) {
						// 检查有没有课程
						for (CourseItem course : categoryItem.courses) {
							int courseId = (int) course.id;
							if (ids.contains(courseId)) {
								courseNames.put(courseId, course.name);
								ids.remove(Integer.valueOf(courseId));
								needToDeleteIds.add(courseId);
							}
							if (ids.size() == 0) {// 找到全部对应的课程名
								break;
							}
						}
						if (ids.size() == 0) {// 找到全部对应的课程名
							break;
						}
					}
				}
				// Appends each newly found name to the titles of the days that used that course,
				// putting a newline only after a non-empty existing title.
				for (int i = 0; i != data.size(); i++) {
					DailyStats dailyData = data.get(data.keyAt(i));
					for (Integer id : dailyData.courseIds) {
						if (needToDeleteIds.contains(id)) {
							builder.delete(0, builder.length());
							builder.append(dailyData.title);
							if (!TextUtils.isEmpty(dailyData.title)) {
								builder.append("\n");
							}
							builder.append(courseNames.get(id));
							dailyData.title = builder.toString();
						}
					}
				}
				return flag | 4;
			}

			// 查找数据库中存储的课程
			if (!NetworkUtils.hasFlag(flag, 8)) {
				Cursor cursor = null;
				try {
					for (Iterator<Integer> iterator = ids.iterator(); iterator.hasNext();) {
						builder.append("'").append(String.valueOf(iterator.next())).append("'");
						if (iterator.hasNext()) {
							builder.append(",");
						}
					}
					// Reads the course id and name from the stored json rather than from the table
					// columns.
					cursor = db.rawQuery("SELECT json FROM course_detail WHERE course_id IN ("
									+ builder.toString() + ")", null);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							JsonObjectWrapper jCourse = JsonParser
									.parse(cursor.getString(0));
							int courseId = jCourse.getInt("course_id");
							courseNames.put(courseId, jCourse.getString("name"));
							ids.remove(Integer.valueOf(courseId));
							needToDeleteIds.add(courseId);
						} while (cursor.moveToNext());
						for (int i = 0; i != data.size(); i++) {
							DailyStats dailyData = data.get(data.keyAt(i));
							for (Integer id : dailyData.courseIds) {
								if (needToDeleteIds.contains(id)) {
									builder.delete(0, builder.length());
									builder.append(dailyData.title);
									if (!TextUtils.isEmpty(dailyData.title)) {
										builder.append("\n");
									}
									builder.append(courseNames.get(id));
									dailyData.title = builder.toString();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					flag |= 2;
				} finally {
					closeCursor(cursor);
				}
				return flag | 8;
			}

			// 联网查找课程
			if (!NetworkUtils.hasFlag(flag, 1) && NetworkUtils.isNetworkAvailable(appContext)) {
				// Requests every remaining id and sets bit 2 for each non-1 result code, then
				// queries course_detail once more. Bit 1 is set whether or not names were found,
				// so no further stages run after this one.
				for (Integer courseId : ids) {
					ApiResult result = MomentApi.getInstance(appContext).getCourseDetail(courseId);
					if (result.code != 1) {
						flag |= 2;
						Logger.error("DBManager",
								"#digCourseNames server error: " + result.code);
					}
				}

				Cursor cursor = null;
				try {
					for (Iterator<Integer> iterator = ids.iterator(); iterator
							.hasNext();) {
						builder.append("'").append(String.valueOf(iterator.next())).append("'");
						if (iterator.hasNext()) {
							builder.append(",");
						}
					}
					cursor = db
							.rawQuery(
									"SELECT json FROM course_detail WHERE course_id IN ("
											+ builder.toString() + ")", null);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							JsonObjectWrapper jCourse = JsonParser
									.parse(cursor.getString(0));
							int courseId = jCourse.getInt("course_id");
							courseNames.put(courseId, jCourse.getString("name"));
							ids.remove(Integer.valueOf(courseId));
							needToDeleteIds.add(courseId);
						} while (cursor.moveToNext());
						for (int i = 0; i != data.size(); i++) {
							DailyStats dailyData = data.get(data.keyAt(i));
							for (Integer id : dailyData.courseIds) {
								if (needToDeleteIds.contains(id)) {
									builder.delete(0, builder.length());
									builder.append(dailyData.title);
									if (!TextUtils.isEmpty(dailyData.title)) {
										builder.append("\n");
									}
									builder.append(courseNames.get(id));
									dailyData.title = builder.toString();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					flag |= 2;
				} finally {
					closeCursor(cursor);
				}
				return flag | 1;
			}
			return flag | 1;
		}
		return flag | 1;
	}

	/**
	 * An id of -1 marks a record that has never been stored. Inserting writes the new id back into
	 * the record, so later saves take the update path.
	 */
	public synchronized boolean saveMenstruation(MenstruationRecord menstruation) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			ContentValues values = DbMapper.toMenstruationValues(menstruation);
			if (menstruation.id == -1) {
				menstruation.id = db.insert("menstruation", null, values);
				if (menstruation.id != -1) {
					return true;
				}
			} else {
				if (db.update("menstruation", values, "id=?", NetworkUtils
						.toStringArray(menstruation.id)) != 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取用户的经期记录
	 */
	public ArrayList<MenstruationRecord> getMenstruations(long userId) {
		// Records for one user, newest start first. User id -1 holds records made before login.
		ArrayList<MenstruationRecord> menstruations = new ArrayList<MenstruationRecord>();
		if (isDatabaseUnavailableForQuery()) {
			return menstruations;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM menstruation WHERE "
									+ "user_id=? ORDER BY start_timestamp DESC",
							NetworkUtils.toStringArray(userId));
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MenstruationRecord menstruation = new MenstruationRecord();
					DbMapper.readMenstruation(cursor, menstruation);
					menstruations.add(menstruation);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return menstruations;
	}

	/**
	 * Sets every synced row back to sync=0, so all of them are uploaded again. The table name is
	 * passed straight to the SQLite call. It returns false when no row was synced.
	 */
	public synchronized boolean resetSyncFlags(String tableName) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("sync", 0);
		try {
			if (db.update(tableName, values, "sync=?", new String[]{"1"}) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Marks every pending row synced at once, with no per-row server ids. It returns false when
	 * nothing was pending.
	 */
	public synchronized boolean markTableSynced(String tableName) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("sync", 1);
		try {
			if (db.update(tableName, values, "sync=?", new String[]{"0"}) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Keeps unsynced rows, so data not yet uploaded is not lost. It returns false when nothing was
	 * deleted.
	 */
	public synchronized boolean deleteSyncedRows(String tableName) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			if (db.delete(tableName, "sync=?", new String[]{"1"}) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true whenever the delete ran, even if no row had that id.
	 */
	public synchronized boolean deleteMenstruation(long menstuationId) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			if (db.delete("menstruation", "id=?", NetworkUtils
					.toStringArray(menstuationId)) >= 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only exercise records are filtered by user. Running records, reminders and joined courses
	 * are cleared entirely, health loses only quantity_type 1 rows, and plans are reset to not
	 * joined. Each table's observers are notified after its step. None of this is in a try, so an
	 * exception stops the remaining steps.
	 */
	public synchronized void deleteUserData(long userID) {
		if (isDatabaseUnavailable()) {
			return;
		}

		int recordCount = db.delete("exercise_record", "user_id=?",
				NetworkUtils.toStringArray(userID));
		notifyChange2("exercise_record");
		if (recordCount < 0) {
			Logger.error("DBManager", "Delete user exercise data failed: " + userID);
		}
		int itemCount = db.delete("running_record", null, null);
		notifyChange2("running_record");
		if (itemCount < 0) {
			Logger.error("DBManager", "Delete run record data failed: " + userID);
		}
		itemCount = db.delete("reminder", null, null);
		notifyChange2("reminder");
		if (itemCount < 0) {
			Logger.error("DBManager", "Delete reminder data failed: " + userID);
		}

		itemCount = db.delete("health", "quantity_type=?", NetworkUtils.toStringArray(1));
		notifyChange2("health");
		if (itemCount < 0) {
			Logger.error("DBManager", "Delete weight data failed: " + userID);
		}

		itemCount = db.delete("joined_course", null, null);
		notifyChange2("joined_course");
		if (itemCount < 0) {
			Logger.error("DBManager", "Delete joined courses data failed: " + userID);
		}

		ContentValues values = new ContentValues();
		values.put("has_joined", 0);
		if (db.update("workout_plan", values, "has_joined=?",
				NetworkUtils.toStringArray(1)) != 0) {
			notifyChange2("workout_plan");
		}

		notifyChange2("menstruation");
	}

	/**
	 * 将未登录时记录的经期数据归到该用户
	 * 
	 * @return false--更新失败
	 */
	public synchronized boolean updateMenstruationUser(long userId) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT COUNT(*) FROM menstruation WHERE user_id=?",
					NetworkUtils.toStringArray(-1L));
			// No orphaned rows means nothing to move, which counts as success.
			if (cursor != null && cursor.moveToFirst()
					&& cursor.getInt(0) == 0) {
				return true;
			}
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			if (db.update("menstruation", values, "user_id=?", NetworkUtils
					.toStringArray(-1L)) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	/**
	 * Replace semantics: rows with the same runId are deleted first, so re-saving a run does not
	 * duplicate it. The two steps are atomic only when saveRunningRecords wraps them in its
	 * transaction.
	 */
	public synchronized boolean insertRunningRecord(RunRecord runItem) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		deleteRunningRecord(runItem.runId);
		try {
			ContentValues values = DbMapper.toRunValues(runItem);
			if (db.insert("running_record", null, values) != -1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Compares runId with a quoted literal built from the number. It returns true whenever the
	 * delete ran, even if nothing matched.
	 */
	public synchronized boolean deleteRunningRecord(long runTime) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			if (db.delete("running_record", "runId='" + String.valueOf(runTime)
					+ "'", null) >= 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns -1 when unavailable. Each record goes through insertRunningRecord's
	 * delete-then-insert inside one transaction.
	 */
	public synchronized int saveRunningRecords(ArrayList<RunRecord> serverRunInfoList) {
		if (isDatabaseUnavailable()) {
			return -1;
		}

		int successCount = 0;
		try {
			db.beginTransactionNonExclusive();
			for (RunRecord runItem : serverRunInfoList) {
				if (insertRunningRecord(runItem)) {
					successCount++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return successCount;
	}

	/**
	 * Unlike the other mark methods, rows are matched by runId rather than by local id. Records
	 * left at sync 0 are skipped, and any failure rolls back the batch.
	 */
	public synchronized boolean markRunningRecordsSynced(
			ArrayList<RunRecord> runDatas) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			String sql = "UPDATE running_record SET sync=1"
					+ ",remoteId=?,uuid=? WHERE runId=?";
			db.beginTransactionNonExclusive();
			SQLiteStatement statement = db.compileStatement(sql);
			for (RunRecord runItem : runDatas) {
				if (runItem.sync == 0) {
					continue;// 未处理的不需要同步
				}
				statement.clearBindings();
				statement.bindLong(1, runItem.remoteId);
				statement.bindString(2, runItem.uuid);
				statement.bindLong(3, runItem.runId);
				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	/**
	 * 获取所有未同步的跑步记录
	 */
	public ArrayList<RunRecord> getUnsyncedRunningRecords() {
		ArrayList<RunRecord> records = new ArrayList<RunRecord>();
		if (isDatabaseUnavailableForQuery()) {
			return records;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM running_record WHERE sync=0", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					RunRecord record = new RunRecord();
					DbMapper.readRunRecord(cursor, record);
					records.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return records;
	}

	/**
	 * 获取所有跑步记录
	 */
	public ArrayList<RunRecord> getAllRunningRecords() {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		ArrayList<RunRecord> records = new ArrayList<RunRecord>();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM running_record", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					RunRecord record = new RunRecord();
					DbMapper.readRunRecord(cursor, record);
					records.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return records;
	}

	/**
	 * 用于展示
	 */
	public ArrayList<ActivityItem> getAllRecordsForDisplay() {
		// Each helper query reserves and releases its own ptr slot. If any of them reports the
		// database unavailable, an empty list is returned. Exercise entries use endTime, and
		// running entries convert localTime from seconds to milliseconds, so both sort on one
		// scale.
		ArrayList<ActivityItem> activityItems = new ArrayList<ActivityItem>();

		ArrayList<CourseLog> courseLogs = getExerciseRecordsBeforeNow();
		ArrayList<RunRecord> runItems = getAllRunningRecords();
		if (courseLogs == null || runItems == null) {
			return activityItems;
		}
		SparseArray<String> courseNames = getCourseNamesById(courseLogs);
		if (courseNames == null) {
			return activityItems;
		}
		for (CourseLog courseLog : courseLogs) {
			ActivityItem activityItem = new ActivityItem();
			activityItem.courseId = courseLog.courseId;
			activityItem.name = courseNames.get((int) activityItem.courseId);
			activityItem.duration = courseLog.totalTime;
			activityItem.timestamp = courseLog.endTime;
			activityItem.calorie = courseLog.calorie;
			activityItems.add(activityItem);
		}

		for (RunRecord runItem : runItems) {
			ActivityItem activityItem = new ActivityItem();
			activityItem.name = appContext.getString(StringResourceIds.Running);
			activityItem.duration = (int) runItem.timeIntervalSinceStart;
			activityItem.timestamp = runItem.localTime * 1000L;
			activityItem.calorie = Math.round(runItem.calorie);
			activityItem.distance = runItem.distance;
			activityItem.speed = runItem.speed;
			activityItems.add(activityItem);
		}

		// 按时间排序
		NetworkUtils.sortByTimeDescending(activityItems);

		return activityItems;
	}

	/**
	 * 获取最新一条跑步记录
	 */
	public RunRecord getLatestRunningRecord() {
		// Picks the row with the highest id, not the latest localTime. It returns a blank
		// RunRecord when the table is empty.
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		RunRecord record = new RunRecord();

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM running_record ORDER BY id DESC LIMIT 1;",
							null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DbMapper.readRunRecord(cursor, record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return record;
	}

	/**
	 * 按本地时间获取跑步记录
	 */
	public RunRecord getRunningRecordByTime(long localTime) {
		// Returns a blank RunRecord, not null, when no run has that localTime.
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		RunRecord record = new RunRecord();

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM running_record WHERE localTime="
									+ localTime + " LIMIT 1;", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DbMapper.readRunRecord(cursor, record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return record;
	}

	/**
	 * 获取总跑步量
	 */
	public float getRunningDistance(long userID) {
		// SUM over no rows is SQL NULL, which the cursor reads back as 0.
		if (isDatabaseUnavailableForQuery()) {
			return 0;
		}
		float runningDistance = 0;

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT SUM(distance) FROM running_record WHERE userId="
									+ String.valueOf(userID), null);
			if (cursor != null && cursor.moveToFirst()) {
				runningDistance = cursor.getFloat(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();

		return runningDistance;
	}

	/**
	 * 统计时间范围内的训练和跑步次数
	 */
	public int countRecentRecords() {
		// Queries exercise records in milliseconds and runs in seconds, both between
		// monthDuration.first and now. Only rows at or after monthDuration.second are counted, and
		// the calorie columns are read but not used.
		if (isDatabaseUnavailableForQuery()) {
			return 0;
		}
		Pair<Long, Long> monthDuration = NetworkUtils.getCurrentMonthRange();
		ArrayList<Integer> actions = new ArrayList<Integer>();

		Cursor cursor = null;
		try {
			long currentTime = System.currentTimeMillis();
			cursor = db
					.rawQuery(
							"SELECT total_time,calorie,local_time FROM exercise_record "
									+ "WHERE local_time>" + monthDuration.first
									+ " AND local_time<" + currentTime, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int totalTime = cursor.getInt(0);
					cursor.getInt(1);
					if (cursor.getLong(2) >= monthDuration.second) {
						actions.add(totalTime);
					}
				} while (cursor.moveToNext());
			}
			closeCursor(cursor);
			cursor = db
					.rawQuery(
							"SELECT timeIntervalSinceStart,calorie,localTime FROM running_record "
									+ "WHERE localTime>"
									+ (monthDuration.first / 1000L)
									+ " AND localTime<"
									+ (currentTime / 1000L), null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int totalTime = (int) cursor.getFloat(0);
					cursor.getFloat(1);
					if (cursor.getLong(2) * 1000L >= monthDuration.second) {
						actions.add(totalTime);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return actions.size();
	}

	/**
	 * COUNT always yields one row, so the result is the real count, or 0 on failure or when the
	 * database is unavailable.
	 */
	public int countExerciseRecords(long userId) {
		if (isDatabaseUnavailableForQuery()) {
			return 0;
		}

		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM exercise_record WHERE user_id=?",
					NetworkUtils.toStringArray(userId));
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return count;
	}

	/**
	 * An empty sum is NULL and is read back as 0.
	 */
	public int sumExerciseTime(long userId) {
		if (isDatabaseUnavailableForQuery()) {
			return 0;
		}

		Cursor cursor = null;
		int totalTime = 0;
		try {
			cursor = db.rawQuery("SELECT SUM(total_time) FROM exercise_record WHERE user_id=?",
					NetworkUtils.toStringArray(userId));
			if (cursor != null && cursor.moveToFirst()) {
				totalTime = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return totalTime;
	}

	/**
	 * 获取训练和跑步记录中最晚的本地时间（毫秒）
	 */
	public long getLatestRecordTime() {
		// Exercise times are in milliseconds and running times in seconds, scaled here before
		// comparing. The larger value wins, and 0 means neither table has rows.
		if (isDatabaseUnavailableForQuery()) {
			return 0;
		}

		long latestTime = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT MAX(local_time) FROM exercise_record", null);
			if (cursor != null && cursor.moveToFirst()) {
				latestTime = cursor.getLong(0);
			}
			closeCursor(cursor);
			cursor = db.rawQuery("SELECT MAX(localTime) FROM running_record", null);
			if (cursor != null && cursor.moveToFirst() && cursor.getLong(0) * 1000L > latestTime) {
				latestTime = cursor.getLong(0) * 1000L;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return latestTime;
	}

	/**
	 * totals[0] is the all-time duration of exercises and runs, totals[1] today's duration and
	 * totals[2] today's calories, counted from local midnight. Running values are stored as floats
	 * and truncated.
	 */
	public int[] getDailyTotals() {
		int[] totals = {0, 0, 0};
		if (isDatabaseUnavailableForQuery()) {
			return totals;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long todayStartTime = calendar.getTimeInMillis();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT SUM(total_time) FROM exercise_record", null);
			if (cursor != null && cursor.moveToFirst()) {
				totals[0] += cursor.getInt(0);
			}
			closeCursor(cursor);
			cursor = db.rawQuery(
					"SELECT SUM(timeIntervalSinceStart) FROM running_record",
					null);
			if (cursor != null && cursor.moveToFirst()) {
				totals[0] += (int) cursor.getFloat(0);
			}

			// 运动
			closeCursor(cursor);
			cursor = db.rawQuery(
					"SELECT SUM(total_time),SUM(calorie) FROM exercise_record "
							+ "WHERE local_time>=?", NetworkUtils
							.toStringArray(todayStartTime));
			if (cursor != null && cursor.moveToFirst()) {
				totals[1] += cursor.getInt(0);
				totals[2] += cursor.getInt(1);
			}

			// 跑步
			closeCursor(cursor);
			cursor = db
					.rawQuery(
							"SELECT SUM(timeIntervalSinceStart),SUM(calorie) FROM running_record "
									+ "WHERE localTime>=?",
							NetworkUtils.toStringArray(todayStartTime / 1000L));
			if (cursor != null && cursor.moveToFirst()) {
				totals[1] += (int) cursor.getFloat(0);
				totals[2] += (int) cursor.getFloat(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return totals;
	}

	/**
	 * Reuses ExerciseRecord fields for health rows: timestamp holds the row id, reps the quantity
	 * type, sets the unit, weight the value and durationMillis the time. markWeightsSynced reads
	 * the id back from timestamp.
	 */
	public ArrayList<ExerciseRecord> getUnsyncedWeights() {
		ArrayList<ExerciseRecord> weights = new ArrayList<ExerciseRecord>();
		if (isDatabaseUnavailableForQuery()) {
			return weights;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT id,quantity_type,unit,value,time FROM health WHERE quantity_type=1"
									+ " AND unit=2"
									+ " AND sync=0", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ExerciseRecord weightRecord = new ExerciseRecord();
					weightRecord.timestamp = cursor.getInt(0);
					weightRecord.reps = cursor.getInt(1);
					weightRecord.sets = cursor.getInt(2);
					weightRecord.weight = cursor.getFloat(3);
					weightRecord.durationMillis = cursor.getLong(4);
					weights.add(weightRecord);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		releasePtr();
		return weights;
	}

	public int countWeightRecords() {
		if (isDatabaseUnavailableForQuery()) {
			return 0;
		}

		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM health WHERE quantity_type=1", null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return count;
	}

	/**
	 * 获取明天之前的所有体重记录
	 */
	public ArrayList<ExerciseRecord> getWeightRecords() {
		// The upper bound is exactly one day after now, not the next midnight. Rows are ordered by
		// id, not by time.
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		ArrayList<ExerciseRecord> weights = new ArrayList<ExerciseRecord>();

		Cursor cursor = null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			cursor = db.rawQuery("SELECT id,quantity_type,unit,value,time FROM health WHERE quantity_type=1 AND time<"
					+ String.valueOf(calendar.getTimeInMillis()) + " ORDER BY id ASC", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ExerciseRecord weightRecord = new ExerciseRecord();
					weightRecord.timestamp = cursor.getInt(0);
					weightRecord.reps = cursor.getInt(1);
					weightRecord.sets = cursor.getInt(2);
					weightRecord.weight = cursor.getFloat(3);
					weightRecord.durationMillis = cursor.getLong(4);
					weights.add(weightRecord);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		releasePtr();
		return weights;
	}

	/**
	 * 删除calendar所在时刻起一天内的体重记录
	 */
	public boolean deleteWeightsOfDay(Calendar calendar) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		String startTimeStr = String.valueOf(calendar.getTimeInMillis());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		String endTimeStr = String.valueOf(calendar.getTimeInMillis());
		try {
			if (db.delete("health", "time>? AND time<? AND quantity_type=?",
					NetworkUtils.toStringArray(startTimeStr, endTimeStr, 1)) >= 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Inserts without a transaction, so earlier inserts stay when a later one throws. It returns
	 * -1 when unavailable and 0 for an empty list.
	 */
	public synchronized int saveHealthRecords(ArrayList<ExerciseRecord> healthRecords) {
		if (isDatabaseUnavailable()) {
			return -1;
		}
		if (healthRecords.size() == 0) {
			return 0;
		}

		int successfulCount = 0;
		try {
			for (ExerciseRecord healthRecord : healthRecords) {
				ContentValues values = DbMapper.toHealthValues(healthRecord);
				if (db.insert("health", null, values) != -1) {
					successfulCount++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return successfulCount;
	}

	public synchronized boolean saveWeightRecord(ExerciseRecord weightRecord) {
		boolean successful = false;
		if (isDatabaseUnavailable()) {
			return successful;
		}

		try {
			// 删除当天的信息。只存一天一条
			Calendar calendar = Calendar.getInstance();
			// Keeps one weight per day: same-day weights are deleted before the insert. The
			// millisecond field is not cleared, so the bounds carry weightRecord.durationMillis's
			// millisecond part. The delete and the insert are not in one transaction.
			calendar.setTimeInMillis(weightRecord.durationMillis);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			String startTimeStr = String.valueOf(calendar.getTimeInMillis());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			String endTimeStr = String.valueOf(calendar.getTimeInMillis());
			if (db.delete("health", "time>? AND time<? AND quantity_type=?",
					NetworkUtils.toStringArray(startTimeStr, endTimeStr,
							1)) < 0) {
				Logger.error("DBManager", "Delete weight data failed");
			}

			ContentValues values = DbMapper.toHealthValues(weightRecord);
			if (db.insert("health", null, values) != -1) {
				successful = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return successful;
	}

	/**
	 * Records whose intensity is 0 are skipped. The row id comes from timestamp, matching the
	 * field mapping of getUnsyncedWeights.
	 */
	public synchronized boolean markWeightsSynced(ArrayList<ExerciseRecord> weightRecords) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			String sql = "UPDATE health SET sync=1 WHERE id=?";
			db.beginTransactionNonExclusive();
			SQLiteStatement statement = db.compileStatement(sql);
			for (ExerciseRecord weightRecord : weightRecords) {
				if (weightRecord.intensity == 0) {
					continue;// 未处理的不需要同步
				}
				statement.clearBindings();
				statement.bindLong(1, weightRecord.timestamp);
				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	/**
	 * Fills the record by column position, so it depends on event_tracking's column order. It
	 * returns null, not an empty list, when the database is unavailable.
	 */
	public ArrayList<EventRecord> getUnsyncedEventRecords() {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		ArrayList<EventRecord> records = new ArrayList<EventRecord>();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM event_tracking WHERE sync=0", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					EventRecord record = new EventRecord();
					record.userId = cursor.getString(0);
					record.deviceId = cursor.getString(1);
					record.eventTime = cursor.getString(2);
					record.scene = cursor.getString(3);
					record.action = cursor.getString(4);
					record.appVersion = cursor.getString(5);
					record.sync = cursor.getInt(6);
					records.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return records;
	}

	/**
	 * Appends one event row with no duplicate check.
	 */
	public synchronized boolean saveEventRecord(EventRecord record) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			ContentValues values = new ContentValues();
			values.put("userId", record.userId);
			values.put("deviceId", record.deviceId);
			values.put("eventTime", record.eventTime);
			values.put("scene", record.scene);
			values.put("action", record.action);
			values.put("appVersion", record.appVersion);
			values.put("sync", record.sync);
			if (db.insert("event_tracking", null, values) != -1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same as saveEventRecord but writes to the spent_time table, with spentTime in place of scene
	 * and action.
	 */
	public synchronized boolean saveSpentTimeRecord(EventRecord record) {
		if (isDatabaseUnavailable()) {
			return false;
		}

		try {
			ContentValues values = new ContentValues();
			values.put("userId", record.userId);
			values.put("deviceId", record.deviceId);
			values.put("eventTime", record.eventTime);
			values.put("spentTime", record.spentTime);
			values.put("appVersion", record.appVersion);
			values.put("sync", record.sync);
			if (db.insert("spent_time", null, values) != -1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads spent_time by column position 0 to 5 and returns null when the database is
	 * unavailable.
	 */
	public ArrayList<EventRecord> getUnsyncedSpentTimeRecords() {
		if (isDatabaseUnavailableForQuery()) {
			return null;
		}
		ArrayList<EventRecord> records = new ArrayList<EventRecord>();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM spent_time WHERE sync=0", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					EventRecord record = new EventRecord();
					record.userId = cursor.getString(0);
					record.deviceId = cursor.getString(1);
					record.eventTime = cursor.getString(2);
					record.spentTime = cursor.getString(3);
					record.appVersion = cursor.getString(4);
					record.sync = cursor.getInt(5);
					records.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		releasePtr();
		return records;
	}
}
