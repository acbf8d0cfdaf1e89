/*
 * Records and checks an activation code by keeping it in a single file in the app directory.
 * saveActivationCode replaces the file's contents with the given code, and isActivation reports
 * true when the file's first line is non-empty. Both methods build the path by joining
 * ApkInstaller.getAppDir() and FILE_NAME as plain strings, so they point at the same file as long
 * as getAppDir returns the same value.
 */
package com.belvilor.android.general_child.ui.invite.handler;

import android.text.TextUtils;

import unnamed.ApkInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 邀请激活码处理类
 *
 */
public class InviteActivationHandler {

    private static final String FILE_NAME = "ac_code";

    /**
     * 用户成功激活后，保存码
     *
     * @param code
     */
    public static void saveActivationCode(String code) {
        // Deleting first discards any earlier code. A failure to create the file is only logged,
        // and FileWriter then tries to open the path itself.
        File file = new File(ApkInstaller.getAppDir() + FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            // A null code throws NullPointerException here, and the IOException catch does not
            // handle it.
            fileWriter.write(code);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查看用户是否激活
     *
     * @return
     */
    public static boolean isActivation() {
        boolean flag = false;
        File file = new File(ApkInstaller.getAppDir() + FILE_NAME);
        BufferedReader fr = null;
        try {
            // A missing file raises FileNotFoundException, which the broad catch absorbs, so the
            // result stays false. Only the first line counts, so an empty first line means not
            // activated.
            fr = new BufferedReader(new FileReader(file));
            String code = fr.readLine();
            if (!TextUtils.isEmpty(code)) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return flag;
    }
}
