/*
 * Gives a screen one place to open comments, show a share board, and report shares and likes to a
 * web service for a single content item identified by code and type. openShare builds the share
 * content. When a share reports success, it calls addShare, which, like addLiked, starts a
 * background task only while a network is available. Each task builds its query from the current
 * User and parses the reply into a ShareEntity or LikedEntity. It then hands that entity, or null
 * on failure, to the registered listener on the UI thread. Listeners are read only in
 * onPostExecute, so they can be set any time before a task finishes.
 */
package com.dalvevia.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;

import com.dalvevia.CommentActivity;
import com.dalvevia.R;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.http.HttpHelper;
import com.dalvevia.social.user.User;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.net.URLEncoder;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SocialManager {

    /**
     * Item identifier sent as the "code" extra and query parameter, and copied into every result
     * entity.
     */
    private String code;
    /**
     * Only type.name() travels, so Cook is sent as the string "Cook".
     */
    private SocialType type;
    /**
     * Activity used to start the comment screen, read string resources, check the network and
     * build share images.
     */
    private Activity context;
    /**
     * Read only when a task finishes; if it is still null then, that result is dropped.
     */
    private OnShareListener shareListener;
    private OnLikedListener likedListener;

    public SocialManager(Activity context, String code, SocialType type)
    {
        this.context = context;
        this.code = code;
        this.type = type;
    }

    /**
     * Starts CommentActivity with the item's code and its type name as the "code" and "type"
     * extras.
     */
    public void openComment()
    {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("type",type.name());
        context.startActivity(intent);
    }

    /**
     * Any argument may be null or empty, and each piece is added only when present. A missing
     * title falls back to the app name followed by the app URL in parentheses.
     */
    public void openShare(String title, String text, String url, Bitmap img)
    {
        final ShareAction shareAction=new ShareAction(context);

        if(title==null || title.length()==0) {
            title = context.getString(R.string.app_name) + "( " + context.getString(R.string.app_url) + " )";
        }
        // By this point title is non-empty, so the subject is always set.
        if(title!=null && title.length()>0) {
            shareAction.withSubject(title);
        }
        if(img!=null) {
            if(img.hasAlpha()){
                // flatten transparent images onto a white background
                Bitmap _img=Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

                // The canvas is filled with white first, so the original's transparent pixels come
                // out white once the image is drawn over it.
                Canvas c=new Canvas(_img);
                Paint p=new Paint();
                p.setColor(Color.WHITE);
                c.drawRect(0,0,_img.getWidth(),_img.getHeight(),p);
                c.drawBitmap(img,0,0,p);
                c.save();
                // img now points at the flattened copy, so both the attached image and the web
                // thumbnail below use it.
                img=_img;
            }
            shareAction.withMedia(new UMImage(context, img));
        }
        if (text!=null && text.length()>0) {
            shareAction.withText(text);
        }
        // trim() means a URL made only of spaces is skipped, while title and text are checked only
        // for zero length.
        if(url!=null && url.trim().length()>0){
            UMWeb umWeb=new UMWeb(url);
            if(title!=null && title.length()>0) {
                umWeb.setTitle(title);
            }
            if(text!=null && text.length()>0) {
                umWeb.setDescription(text);
            }
            if(img!=null) {
                umWeb.setThumb(new UMImage(context, img));
            }
            shareAction.withMedia(umWeb);
        }
        // This list fixes which targets the board offers and in what order.
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.YIXIN, SHARE_MEDIA.YIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.DINGTALK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.MORE);
        // Only a reported success reaches the server; start, error and cancel do nothing, so
        // failed or cancelled shares are never counted.
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // The platform is sent as the enum constant's name, so SINA becomes "SINA".
                addShare(share_media.name());
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
        // BG_SHAPE_NONE shows the board's items without a background shape behind them.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareAction.open(config);
    }

    public void setOnLikedListener(OnLikedListener mListener){
        this.likedListener = mListener;
    }

    /**
     * With no network, no task starts and the liked listener is never called, so callers cannot
     * tell this apart from a request still in flight.
     */
    public void addLiked()
    {
        if(ConfigManager.isNetWork(this.context)) {
            LikedTask likedTask = new LikedTask();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                likedTask.execute();
            } else {
                // From API 11 on, each task gets its own new cached thread pool instead of
                // AsyncTask's default executor, so overlapping requests can run side by side.
                likedTask.executeOnExecutor(Executors.newCachedThreadPool());
            }
        }
    }

    public void setOnShareListener(OnShareListener mListener){
        this.shareListener = mListener;
    }

    /**
     * Uses the same network gate and executor choice as addLiked, passing the platform name as the
     * task's single parameter.
     */
    private void addShare(String platform)
    {
        if(ConfigManager.isNetWork(this.context)) {
            ShareTask shareTask = new ShareTask();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                shareTask.execute(platform);
            } else {
                shareTask.executeOnExecutor(Executors.newCachedThreadPool(), platform);
            }
        }
    }

    /**
     * Reports one successful share and returns the new share count, which the server replies with
     * as plain text.
     */
    class ShareTask extends AsyncTask<String,Void,ShareEntity> {

        @Override
        protected ShareEntity doInBackground(String... params) {
            ShareEntity entity = null;
            try {
                User user = User.getUser();
                String key = "";
                try {
                    // p carries the URL-encoded result of ConfigManager.encrypt on uid and type
                    // joined by an underscore; for example, uid ABC and type Visitor give
                    // "ABC_Visitor". If encryption throws, p is sent empty.
                    key = URLEncoder.encode(ConfigManager.encrypt(user.getUid() + "_" + user.getType()), "utf-8");
                } catch (Exception ex) {
                }
                String platform = "";
                // Without a parameter, the platform is sent as an empty string.
                if (params != null && params.length > 0) {
                    platform = params[0];
                }
                // Every user string is URL-encoded, so a null name, logo, uid or type throws and
                // the whole request yields null. isMale is sent as true or false.
                final CharSequence s = HttpHelper.downloadViaHttp("https://www.cookbook-service.example/CookBookService.svc/addShare?code=" + URLEncoder.encode(code, "utf-8") +
                        "&type=" + URLEncoder.encode(type.name(), "utf-8") +
                        "&uid=" + URLEncoder.encode(user.getUid(), "utf-8") +
                        "&p=" + key +
                        "&userName=" + URLEncoder.encode(user.getName(), "utf-8") +
                        "&userLogo=" + URLEncoder.encode(user.getLogo(), "utf-8") +
                        "&userType=" + URLEncoder.encode(user.getType(), "utf-8") +
                        "&isMale=" + user.isMale() +
                        "&platform=" + URLEncoder.encode(platform, "utf-8"), HttpHelper.ContentType.JSON);
                if (s != null && s.length() > 0) {
                    entity = new ShareEntity();
                    entity.code = code;
                    // The reply body must be a bare integer, so "12" gives count 12; anything else
                    // throws and is caught below.
                    entity.count = Integer.parseInt(s.toString());
                }
            } catch (Exception e) {
                // An empty reply also leaves entity null, so the listener gets null both for no
                // data and for errors.
                entity = null;
            }
            return entity;
        }

        @Override
        protected void onPostExecute(ShareEntity result) {
            // Runs on the UI thread, so listeners can update views directly.
            if (shareListener != null) {
                shareListener.Share(result);
            }
        }
    }

    /**
     * Reports a like for the item and parses the server's JSON reply into the current count and
     * whether this user has liked it.
     */
    class LikedTask extends AsyncTask<Void,Void,LikedEntity> {

        @Override
        protected LikedEntity doInBackground(Void... params) {
            LikedEntity entity = null;
            try {
                User user = User.getUser();
                String key = "";
                try {
                    key = URLEncoder.encode(ConfigManager.encrypt(user.getUid() + "_" + user.getType()), "utf-8");
                } catch (Exception ex) {
                }
                // Sends the same parameters as the share request, except platform.
                final CharSequence s = HttpHelper.downloadViaHttp("https://www.cookbook-service.example/CookBookService.svc/addLiked?code=" + URLEncoder.encode(code, "utf-8") +
                        "&type=" + URLEncoder.encode(type.name(), "utf-8") +
                        "&uid=" + URLEncoder.encode(user.getUid(), "utf-8") +
                        "&p=" + key +
                        "&userName=" + URLEncoder.encode(user.getName(), "utf-8") +
                        "&userLogo=" + URLEncoder.encode(user.getLogo(), "utf-8") +
                        "&userType=" + URLEncoder.encode(user.getType(), "utf-8") +
                        "&isMale=" + user.isMale(), HttpHelper.ContentType.JSON);
                if (s != null && s.length() > 0) {
                    final JSONObject jo = new JSONObject(s.toString());
                    entity = new LikedEntity();
                    entity.code = code;
                    if (jo != null) {
                        // Missing or null fields keep their defaults, so {"count":5} yields count
                        // 5 with isLiked false, and {} yields 0 and false.
                        if (jo.has("count") && !jo.isNull("count")) {
                            entity.count = jo.getInt("count");
                        }
                        if (jo.has("isLiked") && !jo.isNull("isLiked")) {
                            entity.isLiked = jo.getBoolean("isLiked");
                        }
                    }
                }
            } catch (Exception e) {
                // Bad JSON, a failed download or a null user field all end here, and the listener
                // receives null.
                entity = null;
            }
            return entity;
        }

        @Override
        protected void onPostExecute(LikedEntity result) {
            if (likedListener != null) {
                likedListener.Liked(result);
            }
        }
    }

    /**
     * Liked and Share receive null whenever the request failed or returned nothing, so
     * implementations must check before use.
     */
    public interface OnLikedListener {

        void Liked(LikedEntity value);
    }

    public interface OnShareListener {

        void Share(ShareEntity value);
    }
}
