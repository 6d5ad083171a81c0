/*
 * Keeps the user's friends in friend_table, one row per user id, and hands them out as FriendVO
 * objects. Each friend's contact name is looked up in contract_table by matching contact numbers
 * that end with the friend's phone. Single-user reads go through getFriendInfo and an in-memory
 * cache keyed by user id; addFriends and the single-user writes drop the touched entry first, so
 * the next read returns the row as written. Each database method opens the database, does its work
 * and closes it in finally, under the object's lock. Pushed changes enter through
 * updataPushFirendInfo, which picks a write by its method string and then tells the registered
 * listeners. The own, private and unprivate lists are filtered in memory from a full getFriends
 * read.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;
import com.alrerex.mobile.dataprovider.storage.db.model.FriendModel;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 好友DAO
 */
public class FriendDao extends AbstractDAO {

    /**
     * Static, so shared by all instances: addFriends adds the length of each list it wrote without
     * failure, counting updated rows as well as new ones. This class never lowers it.
     */
    public static int size = 0;

    public static boolean ADD_FRIEND_FIRST_FLAG = true;

    /**
     * Set true by every addFriends call that succeeds with a non-null list; this class never sets
     * it false.
     */
    public static boolean ADD_FRIEND_FLAG = false;

    /**
     * Friends already read, by user id. A write drops the entry it touches, so the next
     * getFriendInfo reads the row again.
     */
    private final Map<String, FriendResultVO.FriendVO> mFriendsCache = new ConcurrentHashMap<String, FriendResultVO.FriendVO>();

    /** The application whose database the cache was read from; another one finds it empty. */
    private Context mCacheOwner;

    /**
     * A copy-on-write list, so the notify methods walk a snapshot and a listener may add or remove
     * listeners from inside a callback without breaking the loop.
     */
    private final List<OnFriendInfoChangedListener> mListeners = new CopyOnWriteArrayList<OnFriendInfoChangedListener>();

    public FriendDao(Context context) {
        super(context);
    }

    /**
     * Told of changes to the stored friends; may be called on any thread.
     */
    public interface OnFriendInfoChangedListener {
        void onChange();

        void onFriendInfoChanged(FriendResultVO.FriendVO friendVO);

        void onPrivateStatusChange();
    }

    /**
     * No duplicate check: a listener added twice is called twice per event, and one
     * removeOnFriendsChangeList call drops only one of the two copies.
     */
    public void setOnFriendsChangeList(OnFriendInfoChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnFriendsChangeList(OnFriendInfoChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    String getTableName() {
        return "friend_table";
    }

    /**
     * 查询好友信息，并补充通讯录中的联系人名称
     *
     * @param uid
     * @return
     */
    public synchronized FriendResultVO.FriendVO getFriendInfo(String uid) {
        FriendResultVO.FriendVO friend = null;
        if (TextUtils.isEmpty(uid)) {
            return friend;
        }
        // A hit returns the stored object itself, so a setter called on it by one caller is seen
        // by every later reader until the entry is dropped.
        friend = friendsCache().get(uid);
        if (friend != null) {
            return friend;
        }
        Cursor cursor = null;
        Cursor contactsCursor = null;
        try {
            openReadableDB();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(getTableName()).append(" where ").
                    append(FriendModel.COLUMN_NAME[1]).append(" = ").append("?");
            // Column 1 is the user id, bound as an argument rather than joined into the SQL text.
            cursor = query(sql.toString(), new String[]{uid});
            if (checkCursorAvaible(cursor)) {
                cursor.moveToFirst();
                friend = createFriendModel(cursor);
                String mobilephone = friend.getMobilephone();
                if (!TextUtils.isEmpty(mobilephone)) {
                    StringBuffer contractNum = new StringBuffer();
                    contractNum.append("select * from ").append("contract_table").append(" where ").
                            append(ContractsDao.ContractModel.COLUMN_NAME[1]).append(" like ").append("?");
                    // The leading % makes this a suffix match: a friend number "12345" finds a
                    // contact stored as "0012345" or "+8612345". When several contacts match, only
                    // the first row's column 2 is used as the name.
                    contactsCursor = query(contractNum.toString(), new String[]{"%" + mobilephone});
                    if (checkCursorAvaible(contactsCursor)) {
                        contactsCursor.moveToFirst();
                        String contacName = contactsCursor.getString(2);
                        friend.setContactName(contacName);
                    }
                }
                // Only a found row is cached; an unknown user id returns null and is queried again
                // on every call.
                friendsCache().put(uid, friend);
            }
        } catch (DaoException e) {
            // If the contact query fails after the friend row was read, the friend is still
            // returned, but without a contact name and without being cached.
            LxLog.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contactsCursor != null) {
                contactsCursor.close();
            }

            closeDB();
        }
        return friend;
    }

    /**
     * 按uid查询好友，不负责打开和关闭数据库
     *
     * @param uid
     * @return
     */
    FriendResultVO.FriendVO getFriendInfoByUid(String uid) {
        FriendResultVO.FriendVO friend = null;
        if (TextUtils.isEmpty(uid)) {
            return friend;
        }
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(getTableName()).append(" where ").
                    append(FriendModel.COLUMN_NAME[1]).append(" = ").append("?");
            cursor = query(sql.toString(), new String[]{uid});
            if (checkCursorAvaible(cursor)) {
                cursor.moveToFirst();
                friend = createFriendModel(cursor);
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Any exception, not only DaoException, leaves the result null.
        return friend;
    }

    /**
     * 批量插入好友
     *
     * @param friends
     * @return
     */
    public synchronized boolean addFriends(List<FriendResultVO.FriendVO> friends) {
        // Inserts or updates each friend by user id and reports true only if every write
        // succeeded; one failed row does not stop the others from being written.
        boolean resultValue = true;
        ContentValues cv;
        try {
            // A null list skips the database and still returns true; an empty list opens and
            // closes it without writing anything.
            if (null != friends && friends.size() >= 0) {
                openWritableDB();

                StringBuilder sql = new StringBuilder();
                sql.append("select * from ").append(getTableName()).append(" where ").
                        append(FriendModel.COLUMN_NAME[1]).append(" = ").append("?");
                for (FriendResultVO.FriendVO friend : friends) {
                    // The entry is dropped before the write, so a later getFriendInfo cannot
                    // return the old values.
                    forget(friend.getUserid());
                    Cursor cursor = query(sql.toString(),
                            new String[]{friend.getUserid()});
                    cv = createContentValues(friend);
                    if (checkCursorAvaible(cursor)) {// 存在更新cv
                        StringBuilder where = new StringBuilder();
                        where.append(FriendModel.COLUMN_NAME[1]).append(" = ");
                        where.append("?");
                        // Only -1 counts as a failed update here, so an update that changed no
                        // rows still counts as success. The other update methods instead need more
                        // than 0 rows.
                        boolean  flag = update(getTableName(), cv, where.toString(),
                                new String[]{friend.getUserid()}) == -1L;
                        if (flag) {
                            resultValue = false;
                        }
                    } else if (insert(getTableName(), null, cv) == -1L) {
                        resultValue = false;
                    }
                    // The lookup cursor is closed per friend, so a long list does not keep one
                    // cursor per row open.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
            resultValue = false;
        } finally {
            closeDB();
        }
        // Set whether or not the writes succeeded, and even for a null list.
        UserInfoUtil.setFriendStatusChanged(true , getContext());
        // Example: three friends all written gives size += 3, ADD_FRIEND_FLAG true, one broadcast
        // and one onChange. If any write failed, none of this happens, although the other rows
        // were stored. An empty list also passes this test and still broadcasts and notifies.
        if (resultValue && null != friends  &&  friends.size() >= 0 ) {
            size += friends.size();
            ADD_FRIEND_FLAG = true;
            // Broadcast through the application context with this fixed action, after the database
            // is closed.
            Intent intent = new Intent(
                    "xmpp.qxun.org.recommandfriend");
            Application.getContext().sendBroadcast(intent);
            notifyChange();
        }
        LxLog.d("XMPP", "---> addFriends, friends.size():" + (friends == null ? 0 : friends.size())
                + ",resultValue:" + resultValue);
        return resultValue;
    }

    /**
     * Wraps the friend in a one-item list. addFriends locks the same object, and Java locks are
     * reentrant, so the nested call does not block. A null friend throws NullPointerException out
     * of addFriends after its finally has closed the database.
     */
    public synchronized boolean addFriend(FriendResultVO.FriendVO friend) {
        List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
        friends.add(friend);
        return addFriends(friends);
    }

    /**
     * Lists pending friend requests: rows whose relation (column 8) starts with "0", each with its
     * contact name. The objects are built fresh, without the cache.
     */
    public synchronized List<FriendResultVO.FriendVO> getRequestFriend() {
        List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
        Cursor cursor = null;
        FriendResultVO.FriendVO friend = null;
        Cursor contactsCursor = null;

        try {
            openReadableDB();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(getTableName()).append(" where ").
                    append(FriendModel.COLUMN_NAME[8]).append(" like ").append("'") // 0:请求加好友列表
                    .append("0").append("%").append("'");
            // The pattern is a fixed literal in the SQL, so no argument array is passed.
            cursor = query(sql.toString());
            if (checkCursorAvaible(cursor)) {

                while (cursor.moveToNext()) {
                    friend = createFriendModel(cursor);
                    String mobilephone = friend.getMobilephone();

                    if (!TextUtils.isEmpty(mobilephone)) {
                        StringBuffer contractNum = new StringBuffer();
                        contractNum.append("select * from ").append("contract_table").append(" where ").
                                append(ContractsDao.ContractModel.COLUMN_NAME[1]).append(" like ").append("?");
                        contactsCursor = query(contractNum.toString(), new String[]{"%" + mobilephone});
                        if (checkCursorAvaible(contactsCursor)) {
                            contactsCursor.moveToFirst();
                            String contacName = contactsCursor.getString(2);
                            friend.setContactName(contacName);
                        }
                        // Closed and set to null on each row, so the finally block does not close
                        // it a second time.
                        if (contactsCursor != null) {
                            contactsCursor.close();
                            contactsCursor = null;
                        }
                    }
                    friends.add(friend);
                }
            }
        } catch (DaoException e) {
            // On a DaoException the rows read so far are returned, so the list can be partial.
            LxLog.d(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contactsCursor != null) {
                contactsCursor.close();
            }

            closeDB();
        }
        return friends;
    }
    /**
     * Reads every row, requests included, with contact names. Each call queries the database and
     * builds new objects, so the cache is neither read nor filled.
     */
    public synchronized List<FriendResultVO.FriendVO> getFriends() {
        List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
        Cursor cursor = null;
        FriendResultVO.FriendVO friend = null;
        Cursor contactsCursor = null;
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(getTableName());
        String sql = sb.toString();
        try {
            openReadableDB();

            cursor = query(sql);
            if (checkCursorAvaible(cursor)) {

                while (cursor.moveToNext()) {
                    friend = createFriendModel(cursor);
                    String mobilephone = friend.getMobilephone();
                    // The user id "10000" is added as stored, without the contacts lookup.
                    if("10000".equals(friend.getUserid())){
                        friends.add(friend);
                        continue;
                    }
                    if (!TextUtils.isEmpty(mobilephone)) {

                        StringBuffer contractNum = new StringBuffer();
                        contractNum.append("select * from ").append("contract_table").append(" where ").
                                append(ContractsDao.ContractModel.COLUMN_NAME[1]).append(" like ").append("?");
                        contactsCursor = query(contractNum.toString(), new String[]{"%" + mobilephone});
                        if (checkCursorAvaible(contactsCursor)) {
                            contactsCursor.moveToFirst();
                            String contacName = contactsCursor.getString(2);

                            friend.setContactName(contacName);
                        }
                        if (contactsCursor != null) {
                            contactsCursor.close();
                        }
                    }
                    friends.add(friend);
                }
            }
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contactsCursor != null) {
                contactsCursor.close();
            }

            closeDB();
        }
        return friends;
    }

    /**
     * Listeners get onChange even when the delete failed or no row matched; the result is whatever
     * delete reports.
     */
    public synchronized boolean deleteFriend(String uid) {
        boolean resultValue = false;
        forget(uid);
        try {
            openWritableDB();
            StringBuilder where = new StringBuilder();
            where.append(FriendModel.COLUMN_NAME[1]).append(" = ");
            where.append("?");
            resultValue = delete(getTableName(), where.toString(), new String[]{uid});
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        notifyChange();

        return resultValue;
    }

    /**
     * 删除请求加好友
     */
    public synchronized boolean deleteRequestFriend() {
        // Removes every row whose relation starts with "0", the same set getRequestFriend lists;
        // no listener is told.
        boolean resultValue = false;
        StringBuilder where = new StringBuilder();
        where.append(FriendModel.COLUMN_NAME[8]).append(" like ").append("'") // 0:请求加好友列表
                .append("0").append("%").append("'");
        try {
            openWritableDB();
            // where + "" turns the builder into the clause text; no arguments are bound because
            // the pattern is a literal.
            resultValue = delete(getTableName(), where + "", null);
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return resultValue;
    }

    /**
     * 更新朋友关系
     */
    public synchronized boolean updateFriendRelation(String uid,
                                                     String relation) {
        // True only when at least one row was updated. Listeners are not told here;
        // updataPushFirendInfo tells them after calling this.
        boolean resultValue = false;
        // The friend-status flag is raised before the write, so it is set even when the update
        // fails.
        UserInfoUtil.setFriendStatusChanged(true , getContext());
        forget(uid);
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(FriendModel.COLUMN_NAME[8], relation);
            StringBuilder where = new StringBuilder();
            where.append(FriendModel.COLUMN_NAME[1]).append(" = ");
            where.append("?");
            resultValue = update(getTableName(), values, where.toString(),
                    new String[]{uid}) > 0L;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return resultValue;
    }

    /**
     * 更新手机号
     *
     * @param uid
     * @param telPhone
     * @return
     */
    public synchronized boolean updateFriendPhone(String uid, String telPhone,
                                                  String countrycode) {
        boolean resultValue = false;
        forget(uid);
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // Column 5 holds the phone and column 4 the country code, as createFriendModel reads
            // them. The contact name for the new number is found on the next getFriendInfo, since
            // the cache entry was dropped.
            values.put(FriendModel.COLUMN_NAME[5], telPhone);
            values.put(FriendModel.COLUMN_NAME[4], countrycode);
            StringBuilder where = new StringBuilder();
            where.append(FriendModel.COLUMN_NAME[1]).append(" = ");
            where.append("?");
            resultValue = update(getTableName(), values, where.toString(),
                    new String[]{uid}) > 0L;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }

        return resultValue;
    }

    /**
     * 清除好友数据
     *
     * @return
     */
    public synchronized boolean clearFriendData() {
        boolean resultValue = false;
        try {
            openWritableDB();
            resultValue = delete(getTableName(), null, null);
            // The cache is cleared only after delete returned; if it throws, the cached friends
            // stay.
            friendsCache().clear();
        } catch (DaoException e) {
            LxLog.e(TAG, e.toString());
        } finally {
            closeDB();
        }

        return resultValue;
    }

    /**
     * 更新用户基本信息
     *
     * @param friendVo
     * @return
     */
    public synchronized boolean updateFriendBaseInfo(FriendResultVO.FriendVO friendVo) {
        boolean resultValue = false;
        // Only nickname, avatar, sex and district are written; phone, relation and the other
        // columns keep their stored values. A null friendVo throws here, before the database is
        // opened.
        forget(friendVo.getUserid());
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(FriendModel.COLUMN_NAME[2], friendVo.getNickname());
            values.put(FriendModel.COLUMN_NAME[6], friendVo.getAvatar());
            values.put(FriendModel.COLUMN_NAME[3], friendVo.getSex());
            values.put(FriendModel.COLUMN_NAME[7], friendVo.getDistrict());
            StringBuilder where = new StringBuilder();
            where.append(FriendModel.COLUMN_NAME[1]).append(" = ");
            where.append("?");
            resultValue = update(getTableName(), values, where.toString(),
                    new String[]{friendVo.getUserid()}) > 0L;
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return resultValue;
    }

    /**
     * Applies a pushed friend change: friend.method picks addFriend, deleteFriend, updateFriend,
     * updateFriendPhone or updateFriendRelation, each re-entered under this object's lock. Any
     * non-empty method, an unknown one too, ends with a listener call. An empty method only clears
     * the avatar caches and sets the status flag.
     */
    public synchronized void updataPushFirendInfo(FriendResultVO.FriendVO friend) {
        String methord = friend.method;
        UserInfoUtil.setFriendStatusChanged(true , getContext());
        // 推送中带有头像时，删除本地头像缓存并清空图片缓存
        if(!TextUtils.isEmpty(friend.getAvatar())){
            // The file cached on disk for this avatar URL is deleted. The image loader's whole
            // memory cache is cleared, not just this picture, so the next display loads the new
            // avatar.
            String localPath = IOUtils.getImageCachePath(
                    friend.getAvatar(), IOUtils.ImageCacheType.USER_HEAD_ICON);
            File file = new File(localPath);
            if(file.exists()){
                file.delete();
            }
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        }

        if (!TextUtils.isEmpty(methord)) {
            if ("addFriend".equals(methord)) {
                // 添加好友
                addFriend(friend);
            } else if ("deleteFriend".equals(methord)) {
                // 删除好友
                deleteFriend(friend.getUserid());
            } else if ("updateFriend".equals(methord)) {
                // 更新朋友信息
                updateFriendBaseInfo(friend);
            } else if ("updateFriendPhone".equals(methord)) {
                // 更新手机号
                updateFriendPhone(friend.getUserid(), friend.getMobilephone(),
                        friend.getCountrycode());

            } else if ("updateFriendRelation".equals(methord)) {
                // 认证关系跟新
                updateFriendRelation(friend.getUserid(),
                        friend.getRelationStatus());
            }
            // getFriendInfo reads the row again wherever the write dropped the cache entry. After
            // deleteFriend the row is gone, so listeners receive null.
            notifyFriendInfoChanged(getFriendInfo(friend.getUserid()));
        }

    }

    /**
     * This reads by position: 1 user id, 2 nickname, 3 sex as int, 4 country code, 5 phone, 6
     * avatar, 7 district, 8 relation, 9 SIP domain, then the FriendModel columns from 11 on; index
     * 0 and the XMPP domain (10), which the friend record has no field for, are skipped. It is
     * static and package-private, so other classes in this package can reuse it on a friend_table
     * cursor.
     */
    static FriendResultVO.FriendVO createFriendModel(Cursor cursor) {
        FriendResultVO.FriendVO friend = new FriendResultVO.FriendVO();
        friend.setUserid(cursor.getString(1));
        friend.setNickname(cursor.getString(2));
        friend.setAvatar(cursor.getString(6));
        friend.setCountrycode(cursor.getString(4));
        friend.setDistrict(cursor.getString(7));
        friend.setMobilephone(cursor.getString(5));
        friend.setRelationStatus(cursor.getString(8));
        friend.setSex(cursor.getInt(3));
        friend.setSipDomain(cursor.getString(9));
        friend.setAvatarSmall(cursor.getString(FriendModel.AVATAR_SMALL));
        friend.setAvatarMiddle(cursor.getString(FriendModel.AVATAR_MIDDLE));
        friend.setPrivatefriend(cursor.getInt(FriendModel.PRIVATE_FRIEND));
        friend.setNoteName(cursor.getString(FriendModel.NOTE_NAME));
        friend.setBanStatus(cursor.getString(FriendModel.BAN_STATUS));
        friend.setSignature(cursor.getString(FriendModel.SIGNATURE));
        friend.setVicId(cursor.getString(FriendModel.VIC_ID));
        friend.setBirthdayStr(cursor.getString(FriendModel.BIRTHDAY));
        return friend;
    }



    /**
     * Fills the columns createFriendModel reads back, at the same indexes, so a saved friend reads
     * back field for field. The contact name is not stored; reads look it up in contract_table.
     */
    private ContentValues createContentValues(FriendResultVO.FriendVO friendModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FriendModel.COLUMN_NAME[1], friendModel.getUserid());
        contentValues.put(FriendModel.COLUMN_NAME[2], friendModel.getNickname());
        contentValues.put(FriendModel.COLUMN_NAME[5], friendModel.getMobilephone());
        contentValues.put(FriendModel.COLUMN_NAME[4], friendModel.getCountrycode());
        contentValues.put(FriendModel.COLUMN_NAME[7], friendModel.getDistrict());
        contentValues.put(FriendModel.COLUMN_NAME[3], friendModel.getSex());
        contentValues.put(FriendModel.COLUMN_NAME[6], friendModel.getAvatar());
        contentValues.put(FriendModel.COLUMN_NAME[8], friendModel.getRelationStatus());
        contentValues.put(FriendModel.COLUMN_NAME[9], friendModel.getSipDomain());
        contentValues.put(FriendModel.COLUMN_NAME[FriendModel.AVATAR_SMALL], friendModel.getAvatarSmall());
        contentValues.put(FriendModel.COLUMN_NAME[FriendModel.AVATAR_MIDDLE], friendModel.getAvatarMiddle());
        contentValues.put(FriendModel.COLUMN_NAME[FriendModel.PRIVATE_FRIEND], friendModel.getPrivatefriend());
        contentValues.put(FriendModel.COLUMN_NAME[FriendModel.NOTE_NAME], friendModel.getNoteName());
        contentValues.put(FriendModel.COLUMN_NAME[FriendModel.BAN_STATUS], friendModel.getBanStatus());
        contentValues.put(FriendModel.COLUMN_NAME[FriendModel.SIGNATURE], friendModel.getSignature());
        contentValues.put(FriendModel.COLUMN_NAME[FriendModel.VIC_ID], friendModel.getVicId());
        contentValues.put(FriendModel.COLUMN_NAME[FriendModel.BIRTHDAY], friendModel.getBirthdayStr());
        return contentValues;
    }

    /**
     * Reads every stored friend into the cache, contact names included.
     */
    public void initFriendsCache() {
        for (FriendResultVO.FriendVO friend : getFriends()) {
            // A null user id is skipped because ConcurrentHashMap rejects null keys.
            if (friend.getUserid() != null) {
                friendsCache().put(friend.getUserid(), friend);
            }
        }
    }

    public void clearFriendFromCache() {
        // Only memory is cleared; the rows stay, and getFriendInfo reloads them one at a time.
        friendsCache().clear();
    }

    /**
     * Gives cached friends the name their number has in the address book (number to name); a
     * contact number matches when it ends with the friend's number, as in getFriendInfo.
     */
    public void updataContractNameFromCache(Map<String, String> contacts) {
        for (FriendResultVO.FriendVO friend : friendsCache().values()) {
            String mobilephone = friend.getMobilephone();
            if (TextUtils.isEmpty(mobilephone)) {
                continue;
            }
            // Every contact is checked, so when several numbers end with the friend's number, the
            // last one the map's iteration meets wins. Names are set on the cached objects
            // themselves.
            for (Map.Entry<String, String> contact : contacts.entrySet()) {
                if (contact.getKey() != null && contact.getKey().endsWith(mobilephone)) {
                    friend.setContactName(contact.getValue());
                }
            }
        }
    }

    /**
     * Stored users whose relation makes them friends (see AddFriendUtil.isFriend), in name order
     * (FriendVO's own order, which never ties two users), as the lists' letter index needs.
     */
    public List<FriendResultVO.FriendVO> getOwnFriends() {
        Set<FriendResultVO.FriendVO> friends = new TreeSet<FriendResultVO.FriendVO>();
        // getFriends reads the whole table on every call, so each call here reads and sorts the
        // full list again.
        for (FriendResultVO.FriendVO friend : getFriends()) {
            if (AddFriendUtil.isFriend(friend.getRelationStatus())) {
                friends.add(friend);
            }
        }
        return new ArrayList<FriendResultVO.FriendVO>(friends);
    }

    /** Friends kept in the private space. */
    public List<FriendResultVO.FriendVO> getPrivateFriends() {
        return getFriendsByPrivateStatus(true);
    }

    public List<FriendResultVO.FriendVO> getUnPrivateFriends() {
        return getFriendsByPrivateStatus(false);
    }

    private List<FriendResultVO.FriendVO> getFriendsByPrivateStatus(boolean isPrivate) {
        List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
        for (FriendResultVO.FriendVO friend : getOwnFriends()) {
            // A privatefriend value above 0 counts as private, and 0 or less as not private;
            // updateFriendPrivateStatus stores 1 or 0.
            if ((friend.getPrivatefriend() > 0) == isPrivate) {
                friends.add(friend);
            }
        }
        return friends;
    }

    public int getFriendsCount() {
        // Counts by building and sorting the whole own-friends list, which costs a full table
        // read.
        return getOwnFriends().size();
    }

    public String getFriendSmallAvatarByUid(String uid) {
        FriendResultVO.FriendVO friend = getFriendInfo(uid);
        // Null for an empty or unknown user id; otherwise served from the cache when present.
        return friend == null ? null : friend.getAvatarSmall();
    }

    /**
     * The write drops the cache entry, so the friend handed to onFriendInfoChanged already carries
     * the new note name. For an unknown uid nothing is updated and listeners receive null.
     */
    public void updateFriendNoteName(String uid, String noteName) {
        ContentValues values = new ContentValues();
        values.put(FriendModel.COLUMN_NAME[FriendModel.NOTE_NAME], noteName);
        updateFriend(uid, values);
        notifyFriendInfoChanged(getFriendInfo(uid));
    }

    /**
     * Listeners get only onPrivateStatusChange, without the friend.
     */
    public void updateFriendPrivateStatus(String uid, boolean isPrivate) {
        ContentValues values = new ContentValues();
        values.put(FriendModel.COLUMN_NAME[FriendModel.PRIVATE_FRIEND], isPrivate ? 1 : 0);
        updateFriend(uid, values);
        for (OnFriendInfoChangedListener listener : mListeners) {
            listener.onPrivateStatusChange();
        }
    }

    /**
     * Sets the first character of the friend's ban status ("1" blocked by the user, "0" not) and
     * keeps the second, in the friend row and in the blacklist, where a status starting with "0"
     * no longer lists the friend. True when the blacklist took the new status.
     */
    public boolean updateFriendBlankStatus(BlackListModel blackListModel, boolean isBan) {
        String banStatus = blackListModel.getBanStatus();
        // Example: "10" with isBan false becomes "00", and "01" with isBan true becomes "11". A
        // null or empty status becomes "10" or "00". Only the last character is kept, so a
        // one-character "1" becomes "11" or "01".
        String other = TextUtils.isEmpty(banStatus) ? "0" : banStatus.substring(banStatus.length() - 1);
        blackListModel.setBanStatus((isBan ? "1" : "0") + other);
        ContentValues values = new ContentValues();
        values.put(FriendModel.COLUMN_NAME[FriendModel.BAN_STATUS], blackListModel.getBanStatus());
        // getFrdId serves as the user id of the friend row to update.
        updateFriend(blackListModel.getFrdId(), values);
        return DaoFactory.getBlackListDao().addFriToBlackList(blackListModel);
    }

    /**
     * A friend's profile changed on the server: reads it again (AddFriendUtil stores it) and tells
     * the listeners.
     */
    public void upDataPushFriendinfo(String uid) {
        FriendResultVO.FriendVO friend = AddFriendUtil.requestFriendInfoFromServer(uid);
        // A null reply from the server leaves the listeners untold.
        if (friend != null) {
            notifyFriendInfoChanged(getFriendInfo(uid));
        }
    }

    /**
     * Shared write for the note name, private flag and ban status: it drops the cache entry, then
     * updates by user id. A failure is only logged, since nothing is returned.
     */
    private synchronized void updateFriend(String uid, ContentValues values) {
        forget(uid);
        try {
            openWritableDB();
            update(getTableName(), values, FriendModel.COLUMN_NAME[FriendModel.USER_ID] + " = ?",
                    new String[]{uid});
        } catch (DaoException e) {
            LxLog.d(TAG, e.toString());
        } finally {
            closeDB();
        }
    }

    /**
     * Compares the application context by reference on every access. A different context empties
     * the cache before it is handed out; so does the first call, when mCacheOwner is still null.
     * Synchronized on the DAO itself, the same lock the database methods hold.
     */
    private synchronized Map<String, FriendResultVO.FriendVO> friendsCache() {
        if (mCacheOwner != Application.getContext()) {
            mFriendsCache.clear();
            mCacheOwner = Application.getContext();
        }
        return mFriendsCache;
    }

    /**
     * Null is ignored because ConcurrentHashMap.remove throws on a null key.
     */
    private void forget(String uid) {
        if (uid != null) {
            friendsCache().remove(uid);
        }
    }

    /**
     * Listeners run on the caller's thread. From addFriends and deleteFriend that is while this
     * object's lock is held, so a listener calling back into the DAO on the same thread re-enters
     * rather than waits.
     */
    private void notifyChange() {
        for (OnFriendInfoChangedListener listener : mListeners) {
            listener.onChange();
        }
    }

    /**
     * The friend may be null when its row no longer exists or was never stored.
     */
    private void notifyFriendInfoChanged(FriendResultVO.FriendVO friend) {
        for (OnFriendInfoChangedListener listener : mListeners) {
            listener.onFriendInfoChanged(friend);
        }
    }
}
