/*
 * Static device and app helpers. They provide a per-installation UUID stored in an INSTALLATION
 * file under the app's files directory and cached in a static field. They also return the app
 * version name, a process name read from /proc, and an age taken from the birth digits of an
 * ID-card number. The first getInstallationId call creates and reads the file; later calls return
 * the cached value.
 */
package com.elrazo.com.kuairutong.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DeviceInfo {

    static {
        new SimpleDateFormat("yyyyMMddHHmmss");
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Stays null until a read succeeds, so every call retries the file until one works.
     */
    private static String installationId;

    /**
     * 终端设备唯一标识 缓存到私有目录的INSTALLATION 文件中，没有则生成一个  UUID 字符串
     * 存储到应用私有目录下的 INSTALLATION 文件中，有则直接在内存中返回该 UUID 。
     * @param context
     * @return
     */
    public static String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                // The id is whatever the file holds, not a freshly generated value, so a file from
                // an earlier run keeps the same id across launches.
                if (!installation.exists())
                    createInstallationFile(installation);
                installationId = readFileText(installation);
            } catch (Exception e) {
                // I/O errors are rethrown unchecked, so callers such as JsBridge.bridgeData fail
                // rather than receive an empty id.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }


    /**
     * 返回app 版本号
     * @param context
     * @return
     */
    public static String getVersionName(Context context){
        // Returned unchanged when the package lookup throws.
        String version = "";
        try {
            // 返回加载此 context 的应用程序的版本名称
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 创建 设备缓存文件
     * @param installation  私有目录文件
     * @throws IOException
     */
    private  static void createInstallationFile(File installation) throws IOException {
            FileOutputStream out = new FileOutputStream(installation);
            // The 36-character UUID text is written in the default charset with no newline, so
            // readFileText returns exactly this string.
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
            out.close();
    }

    /**
     * 获取进程名
     * @param pid
     * @return
     */
    public static String getProcessCmdline(int pid) {
        String processName = null;
        BufferedReader reader = null;
        try {
            // cmdline separates arguments with NUL bytes and has no newline, so readLine returns
            // the whole content; trim also strips trailing NULs, since it removes every char up to
            // U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Null when the file cannot be opened or is empty.
        return processName;
    }

    /**
     * 返回文本
     * @param file
     * @return
     * @throws IOException
     */
    private static String readFileText(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // Sizes the buffer to the whole file, which holds only the short UUID text.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * 通过身份证计算年龄
     * @param IDCard 身份证号码
     * @return 年龄
     * @throws Exception
     */
    public static int getAgeFromIdCard(String IDCard) throws Exception {

        // Characters 6 to 9 hold the birth year and 10 to 11 the month. Equal months count as the
        // birthday reached. For example, birth month 08 checked in month 05 gives current year
        // minus birth year minus 1, because 8 > 5. Input shorter than 12 characters throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String year = IDCard.substring(6).substring(0, 4);//得到年份

        String month = IDCard.substring(6).substring(4, 6);//得到月份

        Date date = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String currentYear = sdf.format(date).substring(0, 4);

        String currentMonth = sdf.format(date).substring(5, 7);

        //当前月份大于用户出身的月份表示已过生
        if (Integer.parseInt(month) <= Integer.parseInt(currentMonth)) {
            return Integer.parseInt(currentYear) - Integer.parseInt(year);
        } else {
            //当前用户还没过生
            return Integer.parseInt(currentYear) - Integer.parseInt(year) - 1;
        }
    }

}
