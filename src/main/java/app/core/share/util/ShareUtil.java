/*
 * Static helpers that hand files and text to other apps through Android chooser intents, and that
 * build PDFs from images with the com.lowagie PDF classes. For API 24 and above, the share methods
 * build file URIs through a FileProvider under a fixed authority and grant read access to them;
 * older versions pass raw file URIs. processImage writes a one-page PDF with an image scaled to
 * the page width, and addImage appends a page to an existing PDF or falls back to processImage
 * when the file is absent. Each method catches exceptions, prints them and returns false instead
 * of throwing.
 */
package app.core.share.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

public class ShareUtil {




    //分享图片文件
    public static boolean shareImageFile(Context context, File shareFile) {
        // Returns true once the chooser is started. Returns false if the file is missing, which
        // also shows a toast, or if any step throws.
        try {
            // 判断文件是否存在
            Log.e("file path ",shareFile.getAbsolutePath().toString());
            if (shareFile != null && shareFile.exists()) {

                // 创建Intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                if (Build.VERSION.SDK_INT >= 24) {
                    //7.0以上需要通过FileProvider 传递相对路径
                    Uri uri = FileProvider.getUriForFile(context, "com.zj.magnifier.moremultiple.fileprovider", shareFile);
                    context.grantUriPermission("com.zj.magnifier.moremultiple", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                }



                // 设置MIME类型
                shareIntent.setType("image/*");

                // 添加标签
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setFlags replaces all earlier flags, so the read grant must be added after it
                // with addFlags.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // 启动分享
                Intent chooserIntent = Intent.createChooser(shareIntent, "分享文件");
                context.startActivity(chooserIntent);

                return true;
            } else {
                Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 将图片写入文档并保存到输出路径
    public static boolean processImage(String inputImagePath, String outputImagePath) {
        try {
            // 创建文档并关联输出文件
            Document imageStream = new Document();
            // The output stream is opened before the image is read, so the output file is created
            // or truncated even if reading the image then fails.
            PdfWriter.getInstance(imageStream,new FileOutputStream(outputImagePath));
            // A default Document is A4, 595 by 842 points, with 36-point margins, so the image is
            // scaled to 523 points wide; a 1046-pixel-wide image gets 50 percent.
            imageStream.open();
            // 读取输入图片
            Image imageBytes = Image.getInstance(inputImagePath);

            // 按页面可用宽度缩放图片
            imageBytes.scalePercent((imageStream.getPageSize().getWidth() - imageStream.leftMargin()
                    - imageStream.rightMargin() - 0.0F) / imageBytes.getWidth() * 100.0F);

            imageBytes.setAlignment(5);

            // The image is laid out inside the margins of the first page; closing the document
            // below writes the finished PDF.
            imageStream.add(imageBytes);



            // 写入处理后的图片
            imageStream.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 将图片追加为PDF的新一页（PDF不存在时新建）
    public static boolean addImage(String inputImagePath, String pdfPath) {
        File pdf = new File(pdfPath);
        // A missing PDF is created by processImage, together with its parent directories, so the
        // first image lands on page 1.
        if (!pdf.exists()) {
            File parent = pdf.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            return processImage(inputImagePath, pdfPath);
        }
        try {
            // The whole file is read into memory first because the stamper below writes back to
            // the same path; the output stream truncates that file as soon as it opens.
            PdfReader reader = new PdfReader(Files.readAllBytes(pdf.toPath()));
            // The new page goes after the last one and copies page 1's size, so a three-page A4
            // file gets an A4 page 4.
            int page = reader.getNumberOfPages() + 1;
            Rectangle size = reader.getPageSize(1);
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(pdf));
            stamper.insertPage(page, size);
            // Laid out as processImage does: scaled to the width inside the default 36pt margins, at the top.
            Image imageBytes = Image.getInstance(inputImagePath);
            imageBytes.scalePercent((size.getWidth() - 72.0F) / imageBytes.getWidth() * 100.0F);
            // PDF y grows upward from the bottom, so this centres the image horizontally with its
            // top 36 points below the page top; on 595 by 842, a 523 by 300 scaled image is placed
            // at x=36, y=506.
            imageBytes.setAbsolutePosition((size.getWidth() - imageBytes.getScaledWidth()) / 2,
                    size.getHeight() - 36.0F - imageBytes.getScaledHeight());
            // Over content draws on top of the newly inserted blank page.
            stamper.getOverContent(page).addImage(imageBytes);
            // Closing the stamper writes the updated PDF to the file; only after that is the
            // reader closed.
            stamper.close();
            reader.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //打开一个PDF文件
    public static boolean openFile(Context context, File file) {
        try {
            // Always goes through the FileProvider and relies only on the intent's read-grant
            // flag. Returns false if no provider path covers the file or if starting the chooser
            // throws.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(context, "com.zj.magnifier.moremultiple.fileprovider", file);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "打开文件"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //分享多个图片文件
    public static boolean shareImageFiles(Context context, List<File> shareFiles) {
        try {



            // Collects one URI per file, in list order. A null or empty list shows the toast and
            // returns false, but the files themselves are not checked for existence.
            ArrayList<Uri> files = new ArrayList<>();
            // 创建Intent
            Intent  shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            // 判断文件是否存在
            if (shareFiles != null && shareFiles.size() > 0) {
                for (File shareFile : shareFiles) {

                    if (Build.VERSION.SDK_INT >= 24) {
                        //7.0以上需要通过FileProvider 传递相对路径
                        Uri uri = FileProvider.getUriForFile(context, "com.zj.magnifier.moremultiple.fileprovider", shareFile);
                        context.grantUriPermission("com.zj.magnifier.moremultiple", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        files.add(uri);
                    } else {
                        files.add(Uri.fromFile(shareFile));
                    }

                }
                // For ACTION_SEND_MULTIPLE, EXTRA_STREAM carries the whole list; the receiving app
                // gets read access through the flag added below.
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);


                // 设置MIME类型
                shareIntent.setType("image/*");

                // 添加标签
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // 启动分享
                Intent chooserIntent = Intent.createChooser(shareIntent, "分享文件");
                context.startActivity(chooserIntent);

                return true;
            } else {
                Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //分享一个文件
    public static boolean shareFile(Context context,File shareFile) {
        // Follows the same flow as shareImageFile but uses the generic application/octet-stream
        // type, so the chooser is not limited to image handlers.
        try {

            // 判断文件是否存在

            Log.e("file path ",shareFile.getAbsolutePath().toString());
            if (shareFile != null && shareFile.exists()) {

                // 创建Intent
                Intent  shareIntent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= 24) {
                    //7.0以上需要通过FileProvider 传递相对路径
                    Uri uri = FileProvider.getUriForFile(context, "com.zj.magnifier.moremultiple.fileprovider", shareFile);
                    context.grantUriPermission("com.zj.magnifier.moremultiple", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                }



                // 设置MIME类型
                shareIntent.setType("application/octet-stream");

                // 添加标签
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // 启动分享
                Intent chooserIntent = Intent.createChooser(shareIntent, "分享文件");
                context.startActivity(chooserIntent);
                return true;
            } else {
                Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //分享一个文本
    public static boolean shareText(Context context,String shareText) {
        // Sends plain text through EXTRA_TEXT. Null or empty text shows the same toast as a
        // missing file and returns false.
        try {

            // 判断文本是否为空
            if (shareText != null && !shareText.isEmpty()) {

                // 创建Intent
                Intent  shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);



                // 添加标签
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // 启动分享
                Intent chooserIntent = Intent.createChooser(shareIntent, "分享文件");
                context.startActivity(chooserIntent);
                return true;
            } else {
                Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }




}
