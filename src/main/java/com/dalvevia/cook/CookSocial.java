/*
 * Binds one Cook to a SocialManager, so that share and like updates coming back from it are
 * written onto the Cook and then passed on to this object's own listeners. Call setCook before
 * init. init builds the manager only when none exists and a cook is set, keyed by the cook id as a
 * string with SocialType.Cook. The two listener fields are read each time a callback fires, so
 * they may be set before or after init.
 */
package com.dalvevia.cook;

import android.app.Activity;

import com.dalvevia.social.LikedEntity;
import com.dalvevia.social.ShareEntity;
import com.dalvevia.social.SocialManager;
import com.dalvevia.social.SocialType;

public class CookSocial {

    private Cook cook;
    private SocialManager socialManager;//分享点赞管理类
    private OnLikedListener likedListener;
    private OnShareListener shareListener;

    public Cook getCook() {
        return cook;
    }

    public void setCook(Cook cook) {
        this.cook = cook;
    }

    public SocialManager getSocialManager() {
        return socialManager;
    }

    /**
     * After a successful call, later calls do nothing. A call made while no cook is set leaves the
     * manager null, so a later call can still create it.
     */
    public void init(Activity context) {
        if (socialManager == null) {
            if (cook != null) {
                socialManager = new SocialManager(context, cook.getId() + "", SocialType.Cook);
                socialManager.setOnShareListener(new SocialManager.OnShareListener() {
                    @Override
                    public void Share(ShareEntity shareEntity) {

                        // Only an entity whose code matches this cook's id updates the count, for
                        // example code "42" for id 42. The outer listener below still receives
                        // every entity, null included.
                        if (shareEntity != null && shareEntity.code.equals(cook.getId() + "")) {
                            cook.setShareCount(shareEntity.count);
                        }
                        if (shareListener != null)
                            shareListener.Share(shareEntity);
                    }
                });
                socialManager.setOnLikedListener(new SocialManager.OnLikedListener() {
                    @Override
                    public void Liked(LikedEntity likedEntity) {
                        // Count and liked flag change together, and only for the matching cook.
                        // The listener is informed either way.
                        if (likedEntity != null && likedEntity.code.equals(cook.getId() + "")) {
                            cook.setLikedCount(likedEntity.count);
                            cook.setIsLiked(likedEntity.isLiked);
                        }
                        if (likedListener != null)
                            likedListener.Liked(likedEntity);
                    }
                });
            }
        }
    }

    public void setOnLikedListener(OnLikedListener mListener) {
        likedListener = mListener;
    }

    public void setOnShareListener(OnShareListener mListener) {
        shareListener = mListener;
    }

    public interface OnLikedListener {
        void Liked(LikedEntity result);
    }

    public interface OnShareListener {
        void Share(ShareEntity result);
    }

}
