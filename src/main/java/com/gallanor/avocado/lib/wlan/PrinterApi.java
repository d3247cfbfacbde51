/*
 * Builds the printer's JSON commands and sends them over the WLAN link. Each command is a
 * PrintJobEvent holding a method name, a fresh id and params; Gson serializes it and it goes to
 * PrinterClient under the same id. The reply or error reaches the caller's RequestListener through
 * ResponseForwarder or RequestErrorForwarder. The print commands carry no file contents; sendFile
 * streams the file separately as a FileSendRequest.
 */
package com.gallanor.avocado.lib.wlan;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallanor.avocado.lib.RequestListener;
import com.gallanor.avocado.lib.crypto.FileNameUtils;
import com.gallanor.laser.GallanorError;
import com.gallanor.laser.protocol.util.IdGenerator;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class PrinterApi {

    /**
     * Never assigned, so it keeps Java's default of 0. printFile sends it as the job type for
     * non-photo jobs.
     */
    private static int defaultJobType;
    /**
     * Job type that printFile and printJob send when isPhoto is true.
     */
    private static int specialJobType = 100;

    /**
     * 获取AP 的密码
     *
     */
    public static void getApPassword(RequestListener responseListener) {
        // Sends get_prop with params ["ap_pwd"] through getProp.
        getProp("ap_pwd", responseListener);
    }

    /**
     * 打印特定文件，打印文件的扩展名必须指定准确
     *
     * @param path
     * @param copies
     * @param isPhoto
     * @param listener
     */
    public static void printFile(String path, int copies, boolean isPhoto, RequestListener listener) {
        Logger.e("path = " + path);
        PrintJobBean printJobBean = new PrintJobBean();
        // The file is read only to measure its size, and the bytes are not put into the request.
        // An unreadable file reports failure with a GallanorError and sends nothing.
        byte[] bytes = FileBytesReader.readFileBytes(path);
        if (bytes == null) {
            listener.onResponse(false, null, new GallanorError("printFile: unable to read file, path = " + path));
            return;
        }
        printJobBean.setFile_size(bytes.length);
        printJobBean.setCopies(copies);
        printJobBean.setChannel(528);

        // The file type is 12 when the path ends in "png" or "PNG" and 11 otherwise. For example
        // "a.PNG" gives 12, while "a.Png", "a.jpg" or an empty path give 11.
        printJobBean.setFile_type((TextUtils.isEmpty(path) || !(path.endsWith("png") ||
                        path.endsWith("PNG")))
                ? 11 : 12);
        printJobBean.setJob_type(isPhoto ? specialJobType : defaultJobType);

        PrintJobEvent<PrintJobBean> requestParams = new PrintJobEvent<PrintJobBean>();
        requestParams.setMethod("print_job");
        // The same id goes into the JSON body and to sendBytesRequest, so the protocol handler can
        // match the reply's "id" field back to this call.
        requestParams.setId(IdGenerator.nextId());
        requestParams.setParams(printJobBean);
        // The JSON string becomes bytes in the platform default charset; PrinterProtocolHandler
        // ciphers and frames them later.
        String uri = new Gson().toJson(requestParams);
        Logger.e(uri);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), requestParams.getId(), new ResponseForwarder(listener), new RequestErrorForwarder(listener));
    }

    /**
     * 将文件按包发送给打印机
     *
     * @param path
     * @param fileSize
     * @param listener
     */
    public static void sendFile(String path, int fileSize, ProgressListener listener) {
        // Streams the file to the printer in packets. ProgressListener gets per-packet progress,
        // and ProgressSuccessListener and ProgressErrorListener wrap the same listener for the
        // final outcome. fileSize is passed as the fileId argument of sendFileRequest.
        PrinterClient.getInstance().sendFileRequest(path, fileSize, listener, new ProgressSuccessListener(listener), new ProgressErrorListener(listener));
    }

    /**
     * 打印之前进行文件传输
     *
     * @param filePath
     * @param copies
     * @param channel
     * @param fileSize
     * @param account
     * @param appVersion
     * @param pluginVersion
     * @param isPhoto
     * @param responseListener
     */
    public static void printJob(String filePath, int copies, int channel, int fileSize, String account, String appVersion, String pluginVersion, boolean isPhoto, RequestListener responseListener) {
        Logger.e("path = " + filePath);
        PrintJobBean printJobBean = new PrintJobBean();
        // As in printFile, file_size comes from the bytes actually read, not from the fileSize
        // argument.
        byte[] bytes = FileBytesReader.readFileBytes(filePath);
        if (bytes == null) {
            responseListener.onResponse(false, null, new GallanorError("printJob: unable to read file, path = " + filePath));
            return;
        }
        printJobBean.setFile_size(bytes.length);
        printJobBean.setCopies(copies);
        printJobBean.setChannel(channel);
        printJobBean.setAccount(account);
        printJobBean.setFile_name(FileNameUtils.getFileName(filePath));
        // Whole seconds since the Unix epoch, truncated to int.
        printJobBean.setSend_time((int) (System.currentTimeMillis() / 1000));
        printJobBean.setOs(appVersion);
        printJobBean.setPlugin_ver(pluginVersion);
        printJobBean.setFile_type((TextUtils.isEmpty(filePath) || !(filePath.endsWith("png") ||
                        filePath.endsWith("PNG")))
                ? 11 : 12);
        printJobBean.setJob_type(isPhoto ? specialJobType : fileSize);

        PrintJobEvent<PrintJobBean> requestParams = new PrintJobEvent<PrintJobBean>();
        requestParams.setMethod("print_job");
        requestParams.setId(IdGenerator.nextId());
        requestParams.setParams(printJobBean);
        String uri = new Gson().toJson(requestParams);
        Logger.e(uri);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), requestParams.getId(), new ResponseForwarder(responseListener), new RequestErrorForwarder(responseListener));
    }

    /**
     * 取消打印任务
     *
     * @param jobId
     * @param responseListener
     */
    public static void cancelJob(int jobId, RequestListener responseListener) {
        ArrayList<Integer> params = new ArrayList<Integer>();
        // A jobId of zero or less sends an empty params list instead of an id.
        if (jobId > 0) {
            params.add(jobId);
        }
        PrintJobEvent<ArrayList<Integer>> cancelJobRequestParams = new PrintJobEvent<ArrayList<Integer>>();
        cancelJobRequestParams.setMethod("cancel_job");
        cancelJobRequestParams.setParams(params);
        cancelJobRequestParams.setId(IdGenerator.nextId());
        String uri = new Gson().toJson(cancelJobRequestParams);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), cancelJobRequestParams.getId(), new ResponseForwarder(responseListener), new RequestErrorForwarder(responseListener));
    }


    /**
     * 获取设备维护状态
     *
     */
    public static void getMixedStatus(RequestListener responseListener) {
        // Sends mixed_status with empty object params through sendSimpleCommand.
        sendSimpleCommand("mixed_status", responseListener);
    }

    /**
     * get off_interval time config.
     *
     */
    public static void getOffInterval(RequestListener responseListener) {
        getProp("off_interval", responseListener);
    }

    public static void getDeviceInfo(RequestListener responseListener) {
        getProp("device_info", responseListener);
    }

    public static void getDeviceStatus(RequestListener responseListener) {
        sendSimpleCommand("device_status", responseListener);
    }

    /**
     * 设置prop信息
     */
    public static void setProp(String funcName, Object value, RequestListener responseListener) {
        // value.toString() runs for the log line, so a null value throws NullPointerException
        // before anything is sent. The value itself becomes params.
        Logger.e("setProp keyname = " + funcName + " value = " + value.toString());
        PrintJobEvent<Object> requestParams = new PrintJobEvent<Object>();
        requestParams.setMethod("set_prop");
        requestParams.setId(IdGenerator.nextId());
        requestParams.setParams(value);
        String uri = new Gson().toJson(requestParams);
        Logger.e(uri);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), requestParams.getId(), new ResponseForwarder(responseListener), new RequestErrorForwarder(responseListener));
    }

    /**
     * 清洁打印头
     *
     */
    public static void cleanEngine(RequestListener listener) {
        sendSimpleCommand("clean_eng", listener);
    }

    /**
     * 恢复打印机
     *
     */
    public static void resumePrinter(RequestListener responseListener) {
        // Params are an empty list, which serializes as [], unlike sendSimpleCommand, which sends
        // an empty object.
        ArrayList<String> params = new ArrayList<String>();
        PrintJobEvent<ArrayList<String>> requestParams = new PrintJobEvent<ArrayList<String>>();
        requestParams.setMethod("resume_printer");
        requestParams.setParams(params);
        requestParams.setId(IdGenerator.nextId());
        String uri = new Gson().toJson(requestParams);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), requestParams.getId(), new ResponseForwarder(responseListener), new RequestErrorForwarder(responseListener));
    }

    /**
     * 获取打印任务相关信息
     *
     * @param jobId
     * @param responseListener
     */
    public static void getJobInfo2(int jobId, RequestListener responseListener) {
        Logger.e("getJobInfo() jobId = " + jobId);
        ArrayList<Integer> params = new ArrayList<Integer>();
        // The single id is wrapped in a one-element list, giving the same job_info shape that
        // getJobInfos2 sends.
        params.add(jobId);
        PrintJobEvent<ArrayList<Integer>> jobInfoRequest = new PrintJobEvent<ArrayList<Integer>>();
        jobInfoRequest.setMethod("job_info");
        jobInfoRequest.setId(IdGenerator.nextId());
        jobInfoRequest.setParams(params);
        String uri = new Gson().toJson(jobInfoRequest);
        Logger.e("jobInfo uri = " + uri);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), jobInfoRequest.getId(), new ResponseForwarder(responseListener), new RequestErrorForwarder(responseListener));
    }


    /**
     * 获取打印机中的任务情况
     *
     * @param jobs
     * @param responseListener
     */
    public static void getJobInfos2(ArrayList<Integer> jobs, RequestListener responseListener) {
        Logger.e("getJobInfos() jobs = " + jobs);
        PrintJobEvent<ArrayList<Integer>> jobInfoRequest = new PrintJobEvent<ArrayList<Integer>>();
        jobInfoRequest.setMethod("job_info");
        jobInfoRequest.setId(IdGenerator.nextId());
        // The caller's list becomes params unchanged, so several job ids can be queried in one
        // request.
        jobInfoRequest.setParams(jobs);
        String uri = new Gson().toJson(jobInfoRequest);
        Logger.e("jobInfo uri = " + uri);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), jobInfoRequest.getId(), new ResponseForwarder(responseListener), new RequestErrorForwarder(responseListener));
    }

    /**
     * 发送不带参数的命令
     *
     */
    private static void sendSimpleCommand(String method, RequestListener responseListener) {
        PrintJobEvent<Object> requestParams = new PrintJobEvent();
        requestParams.setMethod(method);
        requestParams.setId(IdGenerator.nextId());
        // Gson serializes a bare Object as {}, giving the command an empty params object.
        requestParams.setParams(new Object());
        String uri = new Gson().toJson(requestParams);
        Logger.d(uri);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), requestParams.getId(), new ResponseForwarder(responseListener), new RequestErrorForwarder(responseListener));
    }

    /**
     * get prop info.
     *
     */
    private static void getProp(String funcName, RequestListener responseListener) {
        // get_prop always carries exactly one property name in its list. getApPassword,
        // getOffInterval and getDeviceInfo all go through here.
        ArrayList<String> params = new ArrayList<String>();
        params.add(funcName);
        PrintJobEvent<ArrayList<String>> requestParams = new PrintJobEvent();
        requestParams.setMethod("get_prop");
        requestParams.setId(IdGenerator.nextId());
        requestParams.setParams(params);
        String uri = new Gson().toJson(requestParams);
        PrinterClient.getInstance().sendBytesRequest(uri.getBytes(), requestParams.getId(), new ResponseForwarder(responseListener), new RequestErrorForwarder(responseListener));
    }

}
