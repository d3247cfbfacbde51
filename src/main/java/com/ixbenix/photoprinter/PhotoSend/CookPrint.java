/*
 * Builds the small byte arrays that make up printer commands, and turns printer status codes into
 * dialogs, toasts or message text. Each get_print_ method allocates a new array and sets only a
 * few bytes. Each eight-byte header puts its own leading value in byte 0, except that both
 * get_print_20 variants use 32. Several headers put 8 in byte 4, and get_print_2c/get_print_30 put
 * 16 and 72 there, the lengths of the buffers get_print_2c_2 and get_print_30_2 return. Multi-byte
 * integers go through ComFun.intToByteArray and then ComFun.CPPFormInt before their bytes are
 * copied in by index. isError_new is the only method that writes state shared with other classes:
 * it stores its dialog in MainActivity.sm_alertdlg and raises BCService.s_IsOpenWarningPopupMsg
 * until OK is pressed.
 */
package com.ixbenix.photoprinter.PhotoSend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

/**
 * Has only static methods and no fields of its own, so calls do not depend on each other except
 * through the MainActivity and BCService statics that isError_new writes.
 */
public class CookPrint {

    /**
     * Header with 0 in byte 0 and 8 in byte 4, which equals the header's own length; every other
     * byte is zero.
     */
    public static byte[] get_print_0()
    {
        // Java zero-fills new arrays, so the explicit zero stores only restate the default; a byte
        // that must differ has to be set before the return.
        byte[] cook_print_0 = new byte[8];
        cook_print_0[0] = 0;
        cook_print_0[1] = 0;
        cook_print_0[2] = 0;
        cook_print_0[3] = 0;
        cook_print_0[4] = 8;
        cook_print_0[5] = 0;
        cook_print_0[6] = 0;
        cook_print_0[7] = 0;

        return cook_print_0;
    }

    /**
     * Same layout as get_print_0 but with 1 in byte 0.
     */
    public static byte[] get_print_1()
    {
        byte[] cook_print_1 = new byte[8];
        cook_print_1[0] = 1;
        cook_print_1[1] = 0;
        cook_print_1[2] = 0;
        cook_print_1[3] = 0;
        cook_print_1[4] = 8;
        cook_print_1[5] = 0;
        cook_print_1[6] = 0;
        cook_print_1[7] = 0;

        return cook_print_1;
    }

    /**
     * Same layout as get_print_0 but with 2 in byte 0.
     */
    public static byte[] get_print_2()
    {
        byte[] cook_print_2 = new byte[8];
        cook_print_2[0] = 2;
        cook_print_2[1] = 0;
        cook_print_2[2] = 0;
        cook_print_2[3] = 0;
        cook_print_2[4] = 8;
        cook_print_2[5] = 0;
        cook_print_2[6] = 0;
        cook_print_2[7] = 0;

        return cook_print_2;
    }

    /**
     * Byte 0 is 34 (0x22) and byte 4 is 8, as in get_print_0.
     */
    public static byte[] get_print_22()
    {
        byte[] cook_print_22 = new byte[8];
        cook_print_22[0] = 34;
        cook_print_22[1] = 0;
        cook_print_22[2] = 0;
        cook_print_22[3] = 0;
        cook_print_22[4] = 8;
        cook_print_22[5] = 0;
        cook_print_22[6] = 0;
        cook_print_22[7] = 0;

        return cook_print_22;
    }

    /**
     * Bitmap form of the 32 (0x20) header: byte 2 carries the packet count, and bytes 4 to 6 carry
     * the first three bytes of a fixed size value.
     */
    public static byte[] get_print_20(int packet_cnt)
    {
        // The size is a constant, not measured from an image, so every bitmap header carries the
        // same bytes whatever is printed; indices are read from whatever ComFun.CPPFormInt
        // returns.
        byte[] page_size = ComFun.CPPFormInt(ComFun.intToByteArray(2439756));	// 0x00253A4C
        byte[] cook_print_20 = new byte[8];
        cook_print_20[0] = 32;
        cook_print_20[1] = 0;
        // Only the low eight bits of packet_cnt survive: 300 (0x12C) becomes 44 (0x2C), so counts
        // above 255 wrap around.
        cook_print_20[2] = (byte) (packet_cnt & 0xff);
        cook_print_20[3] = 0;      // Image Format : Bitmap
        // page_size must have at least three elements, because indices 0 to 2 are read here; the &
        // 0xff before the cast leaves each byte unchanged.
        cook_print_20[4] = (byte) (page_size[0] & 0xff);
        cook_print_20[5] = (byte) (page_size[1] & 0xff);
        cook_print_20[6] = (byte) (page_size[2] & 0xff);
        // Byte 7 stays zero, so a fourth byte of the converted size is never sent in this form.
        cook_print_20[7] = 0;

        return cook_print_20;
    }

    /**
     * JPEG form of the 32 (0x20) header: the size comes from image_size instead of the fixed
     * constant, and all four converted bytes are copied.
     */
    public static byte[] get_print_20_jpeg(int packet_cnt, int image_size)
    {
        // page_size must have at least four elements here, since indices 0 to 3 are read below.
        byte[] page_size = ComFun.CPPFormInt(ComFun.intToByteArray(image_size));
        byte[] cook_print_20 = new byte[8];
        cook_print_20[0] = 32;
        cook_print_20[1] = 0;
        // Same eight-bit truncation as in get_print_20: a count of 256 is sent as 0.
        cook_print_20[2] = (byte) (packet_cnt & 0xff);
        cook_print_20[3] = 1;      // Image Format : Jpeg
        cook_print_20[4] = (byte) (page_size[0] & 0xff);
        cook_print_20[5] = (byte) (page_size[1] & 0xff);
        cook_print_20[6] = (byte) (page_size[2] & 0xff);
        // Byte 7 takes page_size[3], the byte that get_print_20 leaves at zero.
        cook_print_20[7] = (byte) (page_size[3] & 0xff);

        return cook_print_20;
    }

    /**
     * Byte 0 is 44 (0x2C) and byte 4 is 16, the same value as the length of the buffer from
     * get_print_2c_2 and its own byte 0.
     */
    public static byte[] get_print_2c()
    {
        byte[] cook_print_2c = new byte[8];
        cook_print_2c[0] = 44;
        cook_print_2c[1] = 0;
        cook_print_2c[2] = 0;
        cook_print_2c[3] = 0;
        cook_print_2c[4] = 16;
        cook_print_2c[5] = 0;
        cook_print_2c[6] = 0;
        cook_print_2c[7] = 0;

        return cook_print_2c;
    }

    /**
     * Sixteen-byte block whose byte 0 holds its own length, 16, and whose byte 4 holds the low
     * eight bits of localPtrOfPacket; bytes 1 to 3 and 5 to 15 stay zero.
     */
    public static byte[] get_print_2c_2(int localPtrOfPacket)
    {
        byte[] cook_print_2c_2 = new byte[16];
        cook_print_2c_2[0] = 16;
        cook_print_2c_2[1] = 0;
        cook_print_2c_2[2] = 0;
        cook_print_2c_2[3] = 0;
        // Only one byte of localPtrOfPacket is kept: 260 (0x104) is stored as 4.
        cook_print_2c_2[4] = (byte) (localPtrOfPacket & 0xff);
        cook_print_2c_2[5] = 0;
        cook_print_2c_2[6] = 0;
        cook_print_2c_2[7] = 0;
        cook_print_2c_2[8] = 0;
        cook_print_2c_2[9] = 0;
        cook_print_2c_2[10] = 0;
        cook_print_2c_2[11] = 0;
        cook_print_2c_2[12] = 0;
        cook_print_2c_2[13] = 0;
        cook_print_2c_2[14] = 0;
        cook_print_2c_2[15] = 0;

        return cook_print_2c_2;
    }

    /**
     * Byte 0 is 45 (0x2D); like get_print_2c it puts 16 in byte 4.
     */
    public static byte[] get_print_2d()
    {
        byte[] cook_print_2d = new byte[8];
        cook_print_2d[0] = 45;
        cook_print_2d[1] = 0;
        cook_print_2d[2] = 0;
        cook_print_2d[3] = 0;
        cook_print_2d[4] = 16;
        cook_print_2d[5] = 0;
        cook_print_2d[6] = 0;
        cook_print_2d[7] = 0;

        return cook_print_2d;
    }

    /**
     * Byte 0 is 48 (0x30) and byte 4 is 72, which is 8 + 64, the length of the buffer
     * get_print_30_2 returns.
     */
    public static byte[] get_print_30()
    {
        byte[] cook_print_30 = new byte[8];
        cook_print_30[0] = 48;
        cook_print_30[1] = 0;
        cook_print_30[2] = 0;
        cook_print_30[3] = 0;
        cook_print_30[4] = 72;
        cook_print_30[5] = 0;
        cook_print_30[6] = 0;
        cook_print_30[7] = 0;

        return cook_print_30;
    }

    /**
     * Returns a 72-byte block: byte 0 holds 72, the encoded series starts at byte 8, and every
     * byte not written stays zero.
     */
    public static byte[] get_print_30_2(String series)
    {
        // getBytes uses the platform default charset; a null series throws NullPointerException
        // here.
        byte[] data = series.getBytes();
        byte[] cook_print_2 = new byte[8+64];
        // Bytes 1 to 7 are left zero, and only byte 0 is set before the copied text.
        cook_print_2[0] = 72;
        cook_print_2[1] = 0;
        cook_print_2[2] = 0;
        cook_print_2[3] = 0;
        // series.length() characters are copied, so series must encode to at least that many bytes
        // and hold at most 64 characters. A 64-character series fills bytes 8 to 71 exactly, and a
        // 65-character one makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(data, 0, cook_print_2, 8, series.length());

        return cook_print_2;
    }


    /**
     * Byte 0 is 50 (0x32) and byte 2 carries the packet count; unlike get_print_0, byte 4 stays 0.
     */
    public static byte[] get_print_32(int packetCount)
    {
        byte[] cook_print_32 = new byte[8];
        cook_print_32[0] = 50;
        cook_print_32[1] = 0;
        // & 0xff keeps the low eight bits, so 256 packets are sent as 0 and 257 as 1.
        cook_print_32[2] = (byte) (packetCount & 0xff);
        cook_print_32[3] = 0;
        cook_print_32[4] = 0;
        cook_print_32[5] = 0;
        cook_print_32[6] = 0;
        cook_print_32[7] = 0;

        return cook_print_32;
    }

    /**
     * Byte 0 is 51 (0x33) and byte 4 is 8.
     */
    public static byte[] get_print_33()
    {
        byte[] cook_print_33 = new byte[8];
        cook_print_33[0] = 51;
        cook_print_33[1] = 0;
        cook_print_33[2] = 0;
        cook_print_33[3] = 0;
        cook_print_33[4] = 8;
        cook_print_33[5] = 0;
        cook_print_33[6] = 0;
        cook_print_33[7] = 0;

        return cook_print_33;
    }

    /**
     * Byte 0 is 4 and byte 4 is 8.
     */
    public static byte[] get_print_4()
    {
        byte[] cook_print_4 = new byte[8];
        cook_print_4[0] = 4;
        cook_print_4[1] = 0;
        cook_print_4[2] = 0;
        cook_print_4[3] = 0;
        cook_print_4[4] = 8;
        cook_print_4[5] = 0;
        cook_print_4[6] = 0;
        cook_print_4[7] = 0;

        return cook_print_4;
    }

    /**
     * Byte 0 is 5, with byte 4 left at 0 rather than 8.
     */
    public static byte[] get_print_5()
    {
        byte[] cook_print_5 = new byte[8];
        cook_print_5[0] = 5;
        cook_print_5[1] = 0;
        // A fixed 1 in byte 2, the slot that get_print_20 and get_print_32 use for a packet count.
        cook_print_5[2] = 1;
        cook_print_5[3] = 0;
        cook_print_5[4] = 0;
        cook_print_5[5] = 0;
        cook_print_5[6] = 0;
        cook_print_5[7] = 0;

        return cook_print_5;
    }

    /**
     * Header with 0x80 in byte 0 and four bytes derived from localPrinterPTR in bytes 4 to 7, so
     * the whole int is carried, not just its low byte.
     */
    public static byte[] get_print_80(int localPrinterPTR)
    {
        // printerPtr is read at indices 0 to 3, so ComFun.CPPFormInt must return at least four
        // bytes for this to work.
        byte[] dataint = ComFun.intToByteArray(localPrinterPTR);
        byte[] printerPtr = ComFun.CPPFormInt(dataint);

        byte[] ip= new byte[8];
        // The cast is needed because 128 (0x80) lies outside Java's signed byte range; it is
        // stored as -128 with the same bit pattern.
        ip[0] = (byte)0x80;
        ip[1] = 0;
        ip[2] = 0;
        ip[3] = 0;
        ip[4] = (byte)(printerPtr[0] & 0xff);
        ip[5] = (byte)(printerPtr[1] & 0xff);
        ip[6] = (byte)(printerPtr[2] & 0xff);
        ip[7] = (byte)(printerPtr[3] & 0xff);

        return ip;
    }

    /**
     * Shows a dialog the user must confirm for a recognised status and returns whether it did.
     * errorcode is matched exactly and case-sensitively, so "8F00" does not match "8f00". A null
     * errorcode is logged as "null" and then throws NullPointerException at the first equals.
     */
    public static boolean isError(final Context context, String errorcode, String errorFlag, String errorNum) {

        LogTemp.error("isError 체크 코드-> " + errorcode);
        if (errorcode.equals("8000")) {
            Dialog alertdlg;
            // Every branch builds its dialog the same way and differs only in the string resource.
            // setCancelable(false) stops the back key and outside taps from closing it, so OK is
            // the way out.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8000))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.word_ok),
                    new DialogInterface.OnClickListener() {
                        // The empty body is enough: a positive button dismisses its AlertDialog by
                        // itself, and unlike isError_new nothing else is reset here.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            // show() does not wait for the user, so true comes back while the dialog is still on
            // screen.
            return true;

        } else if (errorcode.equals("8100")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8100))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.word_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("8300")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8300))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("8400")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8400))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("8f00")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8f00))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("9000")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_9000))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("9100")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_9100))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("b000")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_b000))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("b800")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_b800))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("b900")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_b900))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("ba00")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_ba00))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.word_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("6810")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // 6810 and 6f00 read info strings rather than error strings, but they still return
            // true, so callers handle them the same way as the error codes.
            builder.setMessage(context.getString(R.string.msg_status_info_6810))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;

        } else if (errorcode.equals("6f00")) {
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_info_6f00))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;
        } else if (errorFlag.equals("6e")) {
            // errorFlag is reached only when errorcode matched none of the codes above; a known
            // code that also has flag "6e" shows the code's message, not the 6e one.
            Dialog alertdlg;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_info_6e00))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.word_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alertdlg = builder.create();
            alertdlg.setCancelable(false);
            alertdlg.show();
            return true;
        }

        // Reached for any other code, including ones getErrorMsg has text for, such as 7800 or
        // 0000; nothing is shown.
        return false;
    }

    /**
     * Like isError but for a different code set: it adds 6000 and drops 6810, 6f00 and the 6e
     * flag. It also publishes the dialog: MainActivity.sm_alertdlg holds it and
     * BCService.s_IsOpenWarningPopupMsg stays true from show() until OK is pressed.
     */
    public static boolean isError_new(final Context context, String errorcode, String errorFlag, String errorNum) {
        LogTemp.warning("isError_new 체크 코드-> " + errorcode);

        if (errorcode.equals("8100")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8100))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.word_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Pressing OK clears the stored dialog and lowers the flag, so other
                            // code reading these statics sees that no warning dialog is open any
                            // more.
                            MainActivity.sm_alertdlg = null;
                            BCService.s_IsOpenWarningPopupMsg = false;
                        }
                    });
            // The assignment overwrites any dialog reference already held in sm_alertdlg by an
            // earlier call.
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            // The flag is raised only after show(), so it goes true once the dialog has been
            // displayed.
            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        } else if (errorcode.equals("8300")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8300))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;
                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        } else if (errorcode.equals("8400")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8400))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;
                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        } else if (errorcode.equals("9000")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_9000))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;
                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        } else if (errorcode.equals("9100")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_9100))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;
                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        } else if (errorcode.equals("b000")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_b000))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;
                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        }  else if (errorcode.equals("6000") ) {

            // 6000 is handled here with an info string, though isError has no branch for it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_info_6000))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;

                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        }

        else if (errorcode.equals("8000")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8000))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;

                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        }else if (errorcode.equals("8f00")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_8f00))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.word_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            MainActivity.sm_alertdlg = null;
                            BCService.s_IsOpenWarningPopupMsg = false;

                        }
                    });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        } else if (errorcode.equals("b800")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_b800))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;

                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;


        } else if (errorcode.equals("b900")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_b900))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;

                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;


        } else if (errorcode.equals("ba00")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_error_ba00))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MainActivity.sm_alertdlg = null;
                                    BCService.s_IsOpenWarningPopupMsg = false;

                                }
                            });
            MainActivity.sm_alertdlg = builder.create();
            MainActivity.sm_alertdlg.setCancelable(false);
            MainActivity.sm_alertdlg.show();

            BCService.s_IsOpenWarningPopupMsg = true;

            return true;

        }



        // Returns false without showing anything for 6810, 6f00 and a status with only flag "6e",
        // which isError would have shown.
        return false;
    }

    /**
     * Shows a centred long Toast at level 74 or below, then decides by charging state: charging
     * needs at least 75 and not charging at least 73. For example, 74 while charging shows the
     * toast and returns false, 74 unplugged shows it and returns true, and 72 unplugged shows it
     * and returns false.
     */
    public static boolean isBattery(final Context context, boolean Charging, int BtyLevel)
    {
        LogTemp.error("isBattery 배터리-> " + BtyLevel);

        // The toast check runs first and on its own, so the warning can appear even when the
        // method then returns true, as for 73 and 74 while not charging.
        if(BtyLevel <=74) {
            Toast toast = Toast.makeText(context, context.getString(R.string.msg_battery_not), Toast.LENGTH_LONG);
            // Gravity.CENTER with zero offsets moves the toast to the middle of the screen instead
            // of its default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // Because the thresholds differ, levels 73 and 74 pass only while not charging; from 75
        // up, both states return true.
        if(Charging)
        {
            if(BtyLevel >= 75)
            {
                return true;
            }
        }
        else
        {
            if(BtyLevel >= 73)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when hwVer is 71 or more, so 70 gives false and 71 gives true; it only logs and
     * shows nothing to the user.
     */
    public static boolean isFwBattery(final Context context, int hwVer)
    {
        LogTemp.error("isFwBattery 배터리-> " + hwVer);
        // The comparison is inclusive, so 71 itself passes.
        if(hwVer >= 71)
        {
            return true;
        }

        return false;
    }


    /**
     * Text-only counterpart of isError with the same exact, case-sensitive matching but no dialog.
     * Its table also covers 6000, 7800, 6830, 7fff and 0000. The 6e flag is checked last, so a
     * recognised code wins over it.
     */
    public static String getErrorMsg(final Context context, String errorcode, String errorFlag, String errorNum) {
        LogTemp.error("getErrorMsg 체크 코드-> " + errorcode);
        if (errorcode.equals("8000")) {
            return context.getString(R.string.msg_status_error_8000);

        } else if (errorcode.equals("8100")) {
            return context.getString(R.string.msg_status_error_8100);

        } else if (errorcode.equals("8300")) {
            return context.getString(R.string.msg_status_error_8300);

        } else if (errorcode.equals("8400")) {
            return context.getString(R.string.msg_status_error_8400);

        } else if (errorcode.equals("8f00")) {
            return context.getString(R.string.msg_status_error_8f00);

        } else if (errorcode.equals("9000")) {
            return context.getString(R.string.msg_status_error_9000);

        } else if (errorcode.equals("9100")) {
            return context.getString(R.string.msg_status_error_9100);

        } else if (errorcode.equals("b000")) {
            return context.getString(R.string.msg_status_error_b000);

        } else if (errorcode.equals("b800")) {
            return context.getString(R.string.msg_status_error_b800);

        } else if (errorcode.equals("b900")) {
            return context.getString(R.string.msg_status_error_b900);

        } else if (errorcode.equals("ba00")) {
            return context.getString(R.string.msg_status_error_ba00);

        } else if (errorcode.equals("6810")) {
            return context.getString(R.string.msg_status_info_6810);

        } else if (errorcode.equals("6f00")) {
            return context.getString(R.string.msg_status_info_6f00);

        } else if (errorcode.equals("6000")) {
            return context.getString(R.string.msg_status_info_6000);

        } else if (errorcode.equals("7800")) {
            return context.getString(R.string.msg_status_info_7800);

        } else if (errorcode.equals("6830")) {
            return context.getString(R.string.msg_status_info_6830);

        } else if (errorcode.equals("7fff")) {
            return context.getString(R.string.msg_status_info_7fff);

        } else if (errorcode.equals("0000")) {
            // 0000 has its own message, so a non-empty result does not by itself mean the printer
            // reported a fault.
            return context.getString(R.string.msg_status_info_0000);

        } else if (errorFlag.equals("6e")) {
            // Reached only when errorcode matched none of the codes above.
            return context.getString(R.string.msg_status_info_6e00);

        }
        // An empty string marks a status matched by no branch; callers can test for it to tell an
        // unknown status from a known one.
        return "";
    }

}
