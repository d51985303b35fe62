/*
 * Account kinds whose names key both the stored and the in-memory users by type.
 */
package com.dalvevia.social.user;

public enum UserType {

        Visitor,
        Sina,
        QQ,
        Wechat;

}
