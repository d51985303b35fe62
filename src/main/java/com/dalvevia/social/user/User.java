/*
 * Tracks the accounts signed in on this device, at most one per account type, in an in-memory list
 * ordered most recent first and mirrored into SQLite through UserDataBase. init must run first: it
 * stores the static context and loads saved rows on a background task. After that, each add or
 * remove rewrites the whole table through save. getUser returns the front of the list, or, when
 * the list is empty, a cached visitor identified by a hash of device details. userMaps finds a
 * user by type string, while users holds the order.
 */
package com.dalvevia.social.user;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalvevia.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class User {

    /**
     * Signed-in accounts take priority. The visitor is built once, cached in user and never added
     * to the list, and building it needs context to have been set by init or save.
     */
    public static synchronized User getUser() {
        if (users.size() > 0) {
            return users.get(0);
        } else {
            if (user == null) {
                user = new User();
                user.setName(context.getString(R.string.visitor));
                user.setType(UserType.Visitor.name());
                user.setUid(getDeviceId(context));
                user.setMale(true);
            }
            return user;
        }
    }

    /**
     * Keeps one entry per type. An existing entry for the type is updated in place and moved to
     * the front, so references held elsewhere see the new data; otherwise the new user is inserted
     * at the front. For example, [QQ, Sina] plus a new Sina login becomes [Sina, QQ].
     */
    private static synchronized void addUser(User value) {
        if (value != null) {
            if (userMaps.containsKey(value.getType())) {
                final User u = userMaps.get(value.getType());
                if (u != null) {
                    u.setName(value.getName());
                    u.setType(value.getType());
                    u.setUid(value.getUid());
                    u.setLogo(value.getLogo());
                    u.setMale(value.isMale);
                    users.remove(u);
                    users.add(0, u);
                } else {
                    users.add(0, value);
                    userMaps.put(value.getType(), value);
                }
            } else {
                users.add(0, value);
                userMaps.put(value.getType(), value);
            }
            // Every accepted add starts a full save, including each add made while loading in
            // InitTask.
            save(context);
        }
    }

    /**
     * Any previous load is cancelled first; a cancelled AsyncTask skips onPostExecute, so only the
     * newest load adds users.
     */
    public static void init(Context c) {
        context = c;
        if (initTask != null) {
            initTask.cancel(true);
        }
        initTask = new InitTask();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            initTask.execute();
        } else {
            initTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Cancels the previous save task before starting one that writes out the current list; the
     * static context is also replaced here.
     */
    public static void save(Context c) {
        context = c;
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveTask();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            saveTask.execute();
        } else {
            saveTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * key is a type name such as "QQ". The map entry and the stored rows change only when that
     * user was actually in the list.
     */
    public static synchronized void removeUser(String key) {
        if (key != null && userMaps.containsKey(key)) {
            final User u = userMaps.get(key);
            if (u != null) {
                if (users.remove(u)) {
                    userMaps.remove(key);
                    save(context);
                }
            }
        }
    }

    /**
     * Builds a user from a sign-in result map, for WEIXIN, QQ or SINA only. Any other media, a
     * null map or a missing id, gender, screen_name or profile_image_url key adds nothing.
     */
    public static synchronized void addUser(Map<String, String> value, SHARE_MEDIA type) {
        User u = null;
        if (value != null) {
            if (type == SHARE_MEDIA.WEIXIN) {
                if (value.containsKey("unionid") && value.containsKey("gender") && value.containsKey("screen_name") && value.containsKey("profile_image_url")) {
                    u = new User();
                    // WEIXIN uses unionid as the account id, while QQ and SINA use uid.
                    u.setUid(value.get("unionid"));
                    u.setType(UserType.Wechat.name());
                    // isMale is true only when gender equals the literal exactly; any other value,
                    // including null, gives false.
                    u.setMale("男".equals(value.get("gender")));
                    u.setName(value.get("screen_name"));
                    u.setLogo(value.get("profile_image_url"));
                }
            } else if (type == SHARE_MEDIA.QQ) {
                if (value.containsKey("uid") && value.containsKey("gender") && value.containsKey("screen_name") && value.containsKey("profile_image_url")) {
                    u = new User();
                    u.setUid(value.get("uid"));
                    u.setType(UserType.QQ.name());
                    u.setMale("男".equals(value.get("gender")));
                    u.setName(value.get("screen_name"));
                    u.setLogo(value.get("profile_image_url"));
                }
            } else if (type == SHARE_MEDIA.SINA) {
                if (value.containsKey("uid") && value.containsKey("gender") && value.containsKey("screen_name") && value.containsKey("profile_image_url")) {
                    u = new User();
                    u.setUid(value.get("uid"));
                    u.setType(UserType.Sina.name());
                    u.setMale("男".equals(value.get("gender")));
                    u.setName(value.get("screen_name"));
                    u.setLogo(value.get("profile_image_url"));
                }
            }
        }
        if (u != null) {
            addUser(u);
        }
    }

    /**
     * Produces an uppercase hex MD5 of the IMEI, a short build fingerprint and the Wi-Fi MAC
     * address, so one device keeps the same visitor id while those inputs stay the same.
     */
    public static String getDeviceId(Context context) {
        // "35" followed by twelve digits, each a Build field's length mod 10; for example, a MODEL
        // of length 17 contributes 7.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = TelephonyMgr.getDeviceId();

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

        // String concatenation turns a null IMEI or MAC into the text "null", so the id still
        // builds.
        String m_szLongID = szImei + "_" + m_szDevIDShort + "_" + m_szWLANMAC;
        // compute md5
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
        }
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        // get md5 bytes
        byte p_md5Data[] = m.digest();
        // create a hex string
        String m_szUniqueID = new String();
        for (int i = 0; i < p_md5Data.length; i++) {
            // Masking with 0xFF maps a signed byte to 0 to 255; for example, byte -1 becomes 255
            // and prints as ff.
            int b = (0xFF & p_md5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper
            // padding)
            if (b <= 0xF)
                m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }

        // Sixteen digest bytes at two hex digits each give 32 characters; for example, a byte of
        // 10 becomes 0a and is returned as 0A.
        return m_szUniqueID.toUpperCase();
    }

    private static SaveTask saveTask;
    private static InitTask initTask;
    private static Context context;
    /**
     * rowid assigned by the last insert of this user, renewed on every save.
     */
    private long id;
    private String logo = "";
    private String uid = "";
    private String type = "";
    private boolean isMale = true;
    private String name;
    /**
     * Position in the list when last saved; loading sorts by it.
     */
    private int num;

    /**
     * Cached visitor, returned when no account is signed in.
     */
    private static User user;
    /**
     * Maps type name to user, kept in step with users by addUser and removeUser.
     */
    private static Map<String, User> userMaps = new HashMap<String, User>();
    /**
     * Signed-in users, most recently added first; this order is what gets saved.
     */
    private static List<User> users = new ArrayList<User>();
    private static UserDataBase userDataBase = new UserDataBase();

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean male) {
        isMale = male;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Replaces the stored rows with the current list, writing each user's index as num so the
     * order survives restarts. Errors are swallowed and 1 is always returned.
     */
    static class SaveTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Clearing first means removed users also disappear from storage.
                userDataBase.clearUsers(context);
                if (users != null && users.size() > 0) {
                    for (int i = 0; i < users.size(); i++) {
                        users.get(i).setNum(i);
                        userDataBase.addUser(context, users.get(i));
                    }
                }
            } catch (Exception e) {
            }
            return 1;
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads saved users sorted by num and re-adds them on the UI thread; a failed read yields null
     * and nothing is added.
     */
    static class InitTask extends AsyncTask<Void, Void, List<User>> {

        @Override
        protected List<User> doInBackground(Void... params) {
            List<User> result = null;
            try {
                result = userDataBase.getUsers(context);
            } catch (Exception e) {
            }
            return result;
        }


        @Override
        protected void onPostExecute(List<User> result) {
            if (result != null && result.size() > 0) {
                try {
                    // Walking backwards undoes addUser's insert-at-front: stored [A, B] adds B,
                    // then A, and ends as [A, B].
                    for (int i = result.size() - 1; i >= 0; i--) {
                        addUser(result.get(i));
                    }
                } catch (Exception e) {

                }
            }
            super.onPostExecute(result);
        }
    }

}
