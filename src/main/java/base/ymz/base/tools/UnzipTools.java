/*
 * Extracts every entry of a zip stream into descDir, creating the folder tree as needed and
 * checking each entry's canonical path against the output folder before writing. Existing files
 * and folders are kept unless isReWrite is true. The listener hears either UnzipSuccess with
 * descDir once all entries are read, or UnzipFailed with the exception message on the first
 * IOException. Files written before a failure stay on disk.
 */
package base.ymz.base.tools;

import com.rallalia.base.listener.IUnzipFilesListener;
import com.rallalia.base.tools.ClosableTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTools {
    /**
     * @param zipFile       输入一个压缩文件
     * @param descDir       输出一个文件路径
     * @param isReWrite     表示是否需要重写压缩文件
     * @param unzipFilesListener 解压监听
     * */

    public static void unZip(InputStream zipFile, String descDir, boolean isReWrite,IUnzipFilesListener unzipFilesListener) {
        //开始解压
        //构建文件
        File file = new File(descDir);
        //判断文件是否存在
        if (!file.exists()) {
            //创建文件目录
            file.mkdirs();
        }
        //开始读取zip压缩文件，压缩文件可能有好几个目录以及子文件
        //使用zip输入流读取
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(zipFile);
            ZipEntry zipEntry = zipInputStream.getNextEntry();//表示文件的压缩文件或目录对象，若为null， 表示输入流的末端为止
            // One 8 KiB buffer is reused for every entry; len is overwritten on each read, so its
            // starting value never matters.
            byte[] buffer = new byte[1024 * 8];
            int len = 0;
            //循环读取每个目录的文件
            while (zipEntry != null) {
                //判断是否是文件夹还是文件
                if (zipEntry.isDirectory()) {
                    //是文件夹
                    // 调用mkdir函数创建文件夹
                    File zipDirCreate = new File(descDir + File.separator + zipEntry.getName());
                    // The check runs before anything is created, so an entry such as "../x" throws
                    // here and the catch block ends the whole extraction.
                    checkInsideDir(file, zipDirCreate);
                    if (isReWrite || !zipDirCreate.exists()) {
                        zipDirCreate.mkdirs();
                    }
                } else {
                    //不是目录，是压缩文件
                    File zipCreateFile = new File(descDir + File.separator + zipEntry.getName());
                    checkInsideDir(file, zipCreateFile);
                    //判断是否需要重新解压，覆盖
                    if (isReWrite || !zipCreateFile.exists()) {
                        //创建文件，所在的文件夹没有单独条目时也一并创建
                        zipCreateFile.getParentFile().mkdirs();
                        // When the file already exists (isReWrite true), createNewFile just
                        // returns false, and the FileOutputStream below truncates it.
                        zipCreateFile.createNewFile();
                        //构造文件输出流
                        FileOutputStream fileOutputStream = new FileOutputStream(zipCreateFile);
                        try {
                            //循环遍历读取,写入数据到文件输出流中
                            while ((len = zipInputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                            fileOutputStream.flush();
                        } finally {
                            //写入完成或出错后关闭资源
                            fileOutputStream.close();
                        }
                    }
                }
                // getNextEntry also skips whatever is left unread of the current entry, which is
                // how skipped existing files are stepped over.
                zipEntry = zipInputStream.getNextEntry();
            }

            // The loop only ends when zipEntry is null, so in practice this only checks that a
            // listener was given.
            if(null==zipEntry&&null!=unzipFilesListener){
                unzipFilesListener.UnzipSuccess(true,descDir);
            }
        } catch (IOException e) {
            if(null!=unzipFilesListener){
                unzipFilesListener.UnzipFailed(false,e.getMessage());
            }
            e.printStackTrace();
        }finally {
            ClosableTools.close(zipInputStream);
        }
    }

    //防止压缩条目的路径跳出输出目录
    private static void checkInsideDir(File dir, File target) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so the comparison is made on real
        // locations.
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator stops prefix matches: with dir /data/out, the target /data/out2/a
        // does not start with "/data/out/", so it is rejected.
        if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + target.getPath());
        }
    }
}
