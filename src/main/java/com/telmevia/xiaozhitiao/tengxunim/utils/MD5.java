/*
 * Hashes a string with MD5 and returns the digest as a lowercase hex string of 32 characters, two
 * for each byte of the 16-byte digest.
 */
package com.telmevia.xiaozhitiao.tengxunim.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5 {
    /**
     * getBytes encodes the input with the platform default charset, and those bytes are what gets
     * hashed.
     */
    public static String md5Password(String password) {
        try {
            //  创建Md5 消息摘要算法
            MessageDigest md5 = MessageDigest.getInstance("md5");

            //  加密 ： md5 是不可逆的加密
            byte[] digest = md5.digest(password.getBytes());

            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                //  与运算 有0为0 都是1 为1
                //  a9 & ff -> 000000a9 -> a9
                //  01[10101001] & 11[11111111] -> 00[10101001] -> a9
                int it = b & 0xff;
                //   强制转成十六进制的hex
                String hexString = Integer.toHexString(it);
                if (hexString.length() == 1) {
                    //  两位表示
                    stringBuffer.append("0");
                }
                stringBuffer.append(hexString);
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This line is reached only when no MD5 implementation is available, and callers then get
        // an empty string instead of an exception.
        return "";
    }
}
