package com.mp.ocr;

import com.mp.FileItem;
import com.mp.MPUtils;
import com.mp.WebUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-instance state besides nothing at all; every instance shares the two static
 * timeouts, so calls behave the same whichever instance is used.
 */
public class MPREC {

    /**
     * Passed unchanged to every WebUtils call; being public and static, a write here or through
     * setTimeout affects all instances and any thread making requests at the same time.
     */
    public static int connectTimeout = 6000;
    public static int readTimeout = 30000;

    /**
     * An instance method that overwrites the static timeouts, so it changes them for every MPREC
     * in the JVM, not only this one. It performs no range check, so zero or negative values go
     * straight to WebUtils, and it always returns 1.
     */
    public int setTimeout(int connectTimeout, int readTimeout) {
        MPREC.connectTimeout = connectTimeout;
        MPREC.readTimeout = readTimeout;
        return 1;
    }

    public String imgClassRec(String serverIP, String serverPort,
                              String filePath, String runningNo, String systemCode, String templateList)
            throws MPException {

        // The file is opened before any server check, so a missing path is reported as -4 even
        // when the server is also unreachable.
        InputStream in = null;
        try {
            in = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            // Length 0 is passed because the file size is not measured here; FileItem receives the
            // open stream together with that 0.
            return imgClassRec(serverIP, serverPort, in, 0, runningNo, systemCode, templateList);
        } finally {

            // Runs after the delegate returns or throws, so the upload must have consumed the
            // stream by then; close errors are swallowed so they never replace the result or the
            // MPException already in flight.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The caller's stream is not closed here; only the path overloads close the streams they open.
     */
    public String imgClassRec(String serverIP, String serverPort,
                              InputStream image, int imageLength, String runningNo, String systemCode,
                              String templateList)
            throws MPException {
        // checkIp must return exactly 1; any other value aborts before the URL or request is
        // built.
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/ClassRec.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("runningNo", runningNo);
        params.put("systemCode", systemCode);
        // templateList travels under the field name "codes", not under its parameter name.
        params.put("codes", templateList);
		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        String rst = "";
        try {
            // The part is always named imageFile.jpg whatever the real format; an IOException from
            // the FileItem constructor is reported as -4 before anything is sent.
            FileItem item1 = new FileItem("imageFile.jpg", image, imageLength);
            fileParams.put("imgFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            // Any IOException from the post becomes -6 with its message appended, so a timeout and
            // a refused connection look alike except for that text.
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 网络错误" + e.getMessage());
        }

        return rst;
    }


    public String imgFieldRec(String serverIP, String serverPort,
                              String fileName, String classType, String runningNo, String systemCode)
            throws MPException {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            // Same open, delegate with length 0, close-in-finally pattern as imgClassRec.
            return imgFieldRec(serverIP, serverPort, in, 0, classType,
                    runningNo, systemCode);
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    public String imgFieldRec(String serverIP, String serverPort,
                              InputStream image, int imageLength, String classType,
                              String runningNo, String systemCode)
            throws MPException {

        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);


        String url = "http://" + serverIP + ":" + serverPort + "/ocr/FieldRec.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("runningNo", runningNo);
        // The field form differs from imgClassRec: classType is sent instead of the template
        // codes, and the endpoint is FieldRec.do.
        params.put("classType", classType);
        params.put("systemCode", systemCode);

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            FileItem item1 = new FileItem("imageFile.jpg", image, imageLength);
            fileParams.put("imgFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    /**
     * Chooses the server from serverMap by mode: whichServer maps "1" and "3" to the key "piece"
     * and anything else to "ocr", and that entry must read "host:port". Example: mode "3" with
     * piece -> "hostA:9000" yields ip hostA and port 9000. A missing key makes get return null and
     * split then throws; an entry without a colon throws on server[1]. Both are caught and
     * rethrown naming the key and raw value. Segments after a second colon are ignored.
     */
    public HttpURLConnection imgPieceMappedServer(HashMap<String, String> serverMap, String fileName,
                                                  String pieceModCod, String runningNo, String mode, String systemCode, String adjustPos)
            throws MPException {

        // mode is not validated here, so an unknown mode still looks up "ocr", and its -5 error
        // only appears inside imgPiece after that entry has been parsed.
        String key = whichServer(mode);
        String serverIP = "";
        String serverPort = "";
        try {
            String[] server = serverMap.get(key).split(":");
            serverIP = server[0];
            serverPort = server[1];
        } catch (Exception e) {
            throw new MPException("serverMap 中 " + key + "：" + serverMap.get(key) + " 不合法");
        }
        return imgPiece(serverIP, serverPort, fileName, pieceModCod, runningNo, mode, systemCode, adjustPos);
    }


    public HttpURLConnection imgPieceMappedServer(HashMap<String, String> serverMap, InputStream image, int imageLength,
                                                  String pieceModCod, String runningNo, String mode, String systemCode, String adjustPos)
            throws MPException {

        // Same lookup and error handling as the path variant above, then delegates to the stream
        // form of imgPiece.
        String key = whichServer(mode);
        String serverIP = "";
        String serverPort = "";
        try {
            String[] server = serverMap.get(key).split(":");
            serverIP = server[0];
            serverPort = server[1];
        } catch (Exception e) {
            throw new MPException("serverMap 中 " + key + "：" + serverMap.get(key) + " 不合法");
        }
        return imgPiece(serverIP, serverPort, image, imageLength, pieceModCod, runningNo, mode, systemCode, adjustPos);
    }


    /**
     * Opens the file, delegates with length 0 and closes the file before returning the connection,
     * so the request body must already be sent when the delegate returns; the caller owns the
     * returned connection.
     */
    public HttpURLConnection imgPiece(String serverIP, String serverPort, String filePath,
                                      String pieceModCod, String runningNo, String mode, String systemCode, String adjustPos)
            throws MPException {

        FileInputStream in = null;
        HttpURLConnection result = null;
        try {
            in = new FileInputStream(new File(filePath));
            result = imgPiece(serverIP, serverPort, in, 0, pieceModCod, runningNo, mode, systemCode, adjustPos);
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException maps to -4 here; an MPException from the delegate passes
            // through the finally unchanged.
            throw new MPException("-4 图片读取异常");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }


    /**
     * Returns the open HttpURLConnection instead of text, so the caller must read its stream and
     * disconnect it; ocrManageReviceImageData below shows that pattern.
     */
    public HttpURLConnection imgPiece(String serverIP, String serverPort, InputStream image, int imageLength,
                                      String pieceModCod, String runningNo, String mode, String systemCode, String adjustPos)
            throws MPException {

        // mode must be exactly one of the strings "0" to "3"; null also fails because equals is
        // called on the literals. The message lists what each mode performs.
        if (!"0".equals(mode) && !"1".equals(mode) && !"2".equals(mode) && !"3".equals(mode))
            throw new MPException("-5 mode【" + mode + "】参数不合法：0位置校正+切片+ocr,1位置校正+切片,2仅ocr,3仅切片");

        // The explicit null check yields its own -1 message before checkIp ever sees the address.
        if (serverIP == null) {
            throw new MPException("-1 服务器ip为null");
        }
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/OcrPiece/pieceIntegerFaceController/piece";

		/*	参数*/
        Map<String, String> params = new HashMap<>();
        params.put("runningNo", runningNo);
        params.put("pieceModCod", pieceModCod);
        params.put("mode", mode);
        params.put("systemCode", systemCode);

        // Coordinate fields are added only in mode "3"; every other mode sends no x0..y1 fields
        // and ignores adjustPos entirely.
        int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        if ("3".equals(mode)) {
            // Treating null as empty routes both cases into the branch that sends four zeros.
            if (adjustPos == null) {
                adjustPos = "";
            }
            if (adjustPos.length() != 0) {
                // adjustPos must hold comma-separated integers with at least four entries, and
                // only the first four are read. Example: "10,20,300,400" gives x0=10, y0=20,
                // x1=300, y1=400. Fewer than four entries, a non-number, or a space such as "10,
                // 20" throws and becomes -7.
                String[] pos = adjustPos.split(",");
                try {
                    x0 = Integer.valueOf(pos[0]);
                    y0 = Integer.valueOf(pos[1]);
                    x1 = Integer.valueOf(pos[2]);
                    y1 = Integer.valueOf(pos[3]);
                } catch (Exception e) {
                    throw new MPException("-7 位置校正坐标adjustPo非法：" + adjustPos);
                }
                // The values are re-serialised from the parsed ints, so an input of "+5" or "007"
                // leaves as "5" or "7".
                params.put("x0", String.valueOf(x0));
                params.put("y0", String.valueOf(y0));
                params.put("x1", String.valueOf(x1));
                params.put("y1", String.valueOf(y1));
            } else {
                params.put("x0", "0");
                params.put("y0", "0");
                params.put("x1", "0");
                params.put("y1", "0");
            }
        }

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        HttpURLConnection rst = null;
        try {
            FileItem item1 = new FileItem("imageFile.jpg", image, imageLength);
            fileParams.put("imgFile", item1);
        } catch (Exception e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            // doPostGetStream hands back the connection itself; this method never reads or
            // disconnects it.
            rst = WebUtils.doPostGetStream(url, params, fileParams, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 异常:" + e.getMessage());
        }
        return rst;
    }


    /**
     * Applies the same mode and address checks as imgPiece but posts to pieceBase64 and returns
     * the String from doPost. It takes no adjustPos, so even mode "3" sends no coordinate fields.
     */
    public String imgBase64Piece(String serverIP, String serverPort, InputStream image, int imageLength,
                                 String pieceModCod, String runningNo, String mode, String systemCode)
            throws MPException {

        if (!"0".equals(mode) && !"1".equals(mode) && !"2".equals(mode) && !"3".equals(mode))
            throw new MPException("-5 mode【" + mode + "】参数不合法：0位置校正+切片+ocr,1位置校正+切片,2仅ocr,3仅切片");

        if (serverIP == null) {
            throw new MPException("-1 服务器ip为null");
        }
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/OcrPiece/pieceIntegerFaceController/pieceBase64";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("runningNo", runningNo);
        params.put("pieceModCod", pieceModCod);
        params.put("mode", mode);
        params.put("systemCode", systemCode);

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        String rst = null;
        try {
            FileItem item1 = new FileItem("imageFile.jpg", image, imageLength);
            fileParams.put("imgFile", item1);
        } catch (Exception e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 异常:" + e.getMessage());
        }
        return rst;
    }


    /**
     * Posts an empty form with no files; the returned String is discarded, so success only means
     * doPost did not throw.
     */
    public void reloadPieceSetting(String serverIP, String serverPort)
            throws MPException {
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/OcrPiece/pieceIntegerFaceController/reloadPieceSetting";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        try {
            WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6  异常:" + e.getMessage());
        }
    }

    /**
     * Same empty post as reloadPieceSetting, aimed at the OCR side's reloadOcrSetting.do.
     */
    public void reloadOcrSetting(String serverIP, String serverPort)
            throws MPException {
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/reloadOcrSetting.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        try {
            WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 异常:" + e.getMessage());
        }
    }

    /**
     * Declares no throws clause yet throws MPException when checkIp fails, so MPException must be
     * unchecked; otherwise the boolean comes from testHttpConnection against the server root URL.
     */
    public boolean testConnection(String serverIP, String serverPort) {
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/";
        return WebUtils.testHttpConnection(url, connectTimeout, readTimeout);
    }


    /**
     * Empty form and no files, like the reload calls, but the String from doPost is returned
     * instead of discarded.
     */
    public String notifyUpdating(String serverIP, String serverPort) {
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);
        String url = "http://" + serverIP + ":" + serverPort + "/OcrPiece/pieceIntegerFaceController/notifyUpdating";
		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        String rst = "";
        try {

            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 异常:" + e.getMessage());
        }

        return rst;
    }


    /**
     * Unlike the image methods, this checks the server before opening the file, so an unreachable
     * server reports -1 even when the path is also bad. The form carries userName and a target
     * path under "UpdatePath" with a capital U, and the part is keyed "UpdateFile".
     */
    public String ocrManageUpdateFile(String serverIP, String serverPort, String userName, String file, String updatePath) throws MPException {
        InputStream in = null;
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        try {
            in = new FileInputStream(new File(file));
        } catch (FileNotFoundException e) {
            throw new MPException("-4 文件读取异常");
        }

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/UpdateFile.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("UpdatePath", updatePath);


		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        try {
            // getName keeps only the last path element, so "dir/sub/a.txt" is uploaded under the
            // name "a.txt".
            String updatefileName = new File(file).getName();
            FileItem item1 = new FileItem(updatefileName, in, 0);
            fileParams.put("UpdateFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        String rst = "";
        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 异常：" + e.getMessage());
        }

        return rst;
    }


    /**
     * Uploads the file as imgFile, then copies the response into resultFilePath. It returns a
     * fixed success string whenever no exception escaped, whatever the server actually sent.
     */
    public String ocrManageReviceImageData(String serverIP, String serverPort, String userName, String file, String resultFilePath) throws MPException {
        InputStream in = null;
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/ReviseImageData.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);


		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        try {
            in = new FileInputStream(new File(file));
            // The part takes the file's own name, not the fixed imageFile.jpg used by the
            // recognition calls.
            String updatefileName = new File(file).getName();
            FileItem item1 = new FileItem(updatefileName, in, 0);
            fileParams.put("imgFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        HttpURLConnection conn = null;
        BufferedInputStream inputStream = null;
        FileOutputStream fs = null;
        try {
            // HttpURLConnection.getInputStream throws IOException for an error status, so
            // server-side failures surface as -6 instead of being written to the file.
            conn = WebUtils.doPostGetStream(url, params, fileParams, connectTimeout, readTimeout);
            inputStream = new BufferedInputStream(conn.getInputStream());
            // FileOutputStream creates or truncates resultFilePath, so a failure later in the copy
            // leaves a partial file behind.
            fs = new FileOutputStream(resultFilePath);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte body,
            // for example, is written as 1024, 1024 and 452 bytes.
            while ((count = inputStream.read(buffer, 0, 1024)) > 0) {
                fs.write(buffer, 0, count);
            }
            // Closing inside the try turns a failed close into -6; the repeated close in finally
            // then has no effect.
            fs.close();
        } catch (IOException e) {
            throw new MPException("-6 异常:" + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }

        }
        return "成功！";
    }

    /**
     * Same upload-then-save flow as ocrManageReviceImageData with featureList added to the form,
     * but it returns null even on success, so callers learn of failure only through MPException.
     */
    public String ocrSaveTemplate(String serverIP, String serverPort, String userName, String featureList, String file, String resultFilePath) throws MPException {
        InputStream in = null;
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/SaveTemplate.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("featureList", featureList);


		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
        try {
            in = new FileInputStream(new File(file));
            String updatefileName = new File(file).getName();
            FileItem item1 = new FileItem(updatefileName, in, 0);
            fileParams.put("imgFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        HttpURLConnection conn = null;
        BufferedInputStream inputStream = null;
        FileOutputStream fs = null;
        try {
            conn = WebUtils.doPostGetStream(url, params, fileParams, connectTimeout, readTimeout);
            inputStream = new BufferedInputStream(conn.getInputStream());
            fs = new FileOutputStream(resultFilePath);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = inputStream.read(buffer, 0, 1024)) > 0) {
                fs.write(buffer, 0, count);
            }
            fs.close();
        } catch (IOException e) {
            // Any IOException from the request, the response stream or the file write ends up here
            // as -6.
            throw new MPException("-6 接收结果异常:" + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }

        }
        return null;
    }

    /**
     * Only "1" and "3" select "piece"; "0", "2", null and every other value select "ocr", so the
     * else-if adds no case beyond the final fallback.
     */
    public String whichServer(String mode) {
        if ("1".equals(mode) || "3".equals(mode))
            return "piece";
        else if ("0".equals(mode) || "2".equals(mode))
            return "ocr";
        return "ocr";
    }


	/*========================二维码识别============================ */
	/*编码*/

    public String imgQREncode(String serverIP, String serverPort,
                              String encodeData, String runningNo) throws MPException {

        // Sends form fields only, through doPostMultiPart with UTF-8 and no file part; the text to
        // encode goes out as EncodeData.
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/QREncode.do";

		/*	参数*/
        Map<String, String> params = new HashMap<>();
        params.put("runningNo", runningNo);
        params.put("EncodeData", encodeData);

        String rst = "";
        try {
            rst = WebUtils.doPostMultiPart(url, params, "UTF-8", connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }

	/*解码*/

    public String imgQRDecode(String serverIP, String serverPort,
                              String fileName, String runningNo) throws MPException {

        // Same open, delegate with length 0, close-in-finally pattern as the other path overloads.
        InputStream in = null;
        try {
            in = new FileInputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            return imgQRDecode(serverIP, serverPort, in, 0, runningNo);
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String imgQRDecode(String serverIP, String serverPort,
                              InputStream image, int imageLength, String runningNo)
            throws MPException {

        // Only runningNo accompanies the image; RecQR.do receives no system or template code.
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);


        String url = "http://" + serverIP + ":" + serverPort + "/ocr/RecQR.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("runningNo", runningNo);

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            FileItem item1 = new FileItem("imageFile.jpg", image, imageLength);
            fileParams.put("imgFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    public String imgCheckQuality(String serverIP, String serverPort,
                                  String fileName, String classType, String systemCode, String runningNo)
            throws MPException {

        // Note the argument order: systemCode comes before runningNo here, unlike imgClassRec and
        // imgFieldRec.
        InputStream in = null;
        try {
            in = new FileInputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            return imgCheckQuality(serverIP, serverPort, in, 0, classType, systemCode, runningNo);
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * The image goes out as imgFile alongside classType, runningNo and systemCode to
     * CheckQuality.do.
     */
    public String imgCheckQuality(String serverIP, String serverPort,
                                  InputStream image, int imageLength, String classType, String systemCode, String runningNo)
            throws MPException {

        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);


        String url = "http://" + serverIP + ":" + serverPort + "/ocr/CheckQuality.do";


		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("classType", classType);
        params.put("runningNo", runningNo);
        params.put("systemCode", systemCode);


		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            FileItem item1 = new FileItem("imageFile.jpg", image, imageLength);
            fileParams.put("imgFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    public String imgImageCompress(String serverIP, String serverPort,
                                   String fileName, String compressWidth, String compressHeight, String compressQuality, String runningNo) throws MPException {
        // The file is opened before any server check, so a bad path reports -4 first.
        InputStream in = null;
        try {
            in = new FileInputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            throw new MPException("-4 图片读取异常");
        }
        try {
            return imgImageCompress(serverIP, serverPort, in, 0,
                    compressWidth, compressHeight, compressQuality, runningNo);
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * The three compress values pass through as strings; they are not parsed or range-checked
     * here.
     */
    public String imgImageCompress(String serverIP, String serverPort,
                                   InputStream image, int imageLength, String compressWidth, String compressHeight,
                                   String compressQuality, String runningNo) throws MPException {
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":" + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/ImageCompress.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("compressWidth", compressWidth);
        params.put("compressHeight", compressHeight);
        params.put("compressQuality", compressQuality);
        params.put("runningNo", runningNo);


		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            FileItem item1 = new FileItem("imageFile.jpg", image, imageLength);
            fileParams.put("imgFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    public String imgBankCardRec(String serverIP, String serverPort,
                                 String fileName, String RecFieldList, String runningNo) throws MPException {

        // Same open, delegate with length 0, close-in-finally pattern as the other path overloads.
        InputStream in = null;
        try {
            in = new FileInputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            throw new MPException("-4 图片读取异常");
        }
        try {
            return imgBankCardRec(serverIP, serverPort, in, 0, RecFieldList, runningNo);
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * RecFieldList is sent under the same capitalised field name as the parameter.
     */
    public String imgBankCardRec(String serverIP, String serverPort,
                                 InputStream image, int imageLength, String RecFieldList, String runningNo) throws MPException {
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":" + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/BankCardRec.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("RecFieldList", RecFieldList);
        params.put("runningNo", runningNo);


		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            FileItem item1 = new FileItem("imageFile.jpg", image, imageLength);
            fileParams.put("imgFile", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    public String imgIDRec(String serverIP, String serverPort,
                           String fileName, String property, String compressedRate, String runningNo)
            throws MPException {


        // The file is opened before the server check, so a missing path yields -4 ahead of any -1.
        InputStream in = null;
        try {
            in = new FileInputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            return imgIDRec(serverIP, serverPort, in, 0,
                    property, compressedRate, runningNo);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * The part is keyed and named IDFrontalImage rather than imgFile, matching the front-side part
     * of idCardDoubleRec.
     */
    public String imgIDRec(String serverIP, String serverPort,
                           InputStream image, int imageLength, String property,
                           String compressedRate, String runningNo)
            throws MPException {
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":" + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/IDRec.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("property", property);
        params.put("compressedRate", compressedRate);
        params.put("runningNo", runningNo);

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            FileItem item1 = new FileItem("IDFrontalImage.jpg", image, imageLength);
            fileParams.put("IDFrontalImage", item1);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    /**
     * Sends two parts, ImageFile1 and ImageFile2, with an empty form; neither caller stream is
     * closed here.
     */
    public String imageCompare(String serverIP, String serverPort,
                               InputStream image1, int imageLength1, InputStream image2, int imageLength2)
            throws MPException {


        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":" + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/ImageCompare.do";


		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
		
		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            // Both parts are built before anything is sent, so if either constructor throws, the
            // call fails with -4 and no request is made.
            FileItem item1 = new FileItem("imageFile1.jpg", image1, imageLength1);
            FileItem item2 = new FileItem("imageFile2.jpg", image2, imageLength2);
            fileParams.put("ImageFile1", item1);
            fileParams.put("ImageFile2", item2);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }

    /**
     * Uses the doPost overload without a file map; no throws clause is needed because MPException
     * is unchecked.
     */
    public String getTemplateListByLegal(String serverIP, String serverPort,
                                         String systemCode, String legalCode) {
        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":"
                    + serverPort);
        String url = "http://" + serverIP + ":" + serverPort + "/OcrPiece/pieceIntegerFaceController/TemplateListByLegal";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("systemCode", systemCode);
        params.put("legalCode", legalCode);

        String rst = "";
        try {

            rst = WebUtils.doPost(url, params, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    /**
     * Form fields only, no file; the three codes are sent under their parameter names.
     */
    public String getPieceModelCode(String serverIP, String serverPort,
                                    String batchModelCode, String templetCode, String txnType) throws MPException {

        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":" + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/OcrPiece/pieceIntegerFaceController/getPieceModelCode";

        /*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("batchModelCode", batchModelCode);
        params.put("txnType", txnType);
        params.put("templetCode", templetCode);

        String rst = "";
        try {
            rst = WebUtils.doPost(url, params, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    /**
     * Sends the front and back images as IDFrontalImage and IDBackImage with runningNo, property
     * and compressedRate.
     */
    public String idCardDoubleRec(String serverIP, String serverPort,
                                  String runningNo, String property, String compressedRate, InputStream IDFrontalImage,
                                  int imageLength1, InputStream IDBackImage, int imageLength2) throws MPException {

        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":" + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/IDCardDoubleSideRec.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("runningNo", runningNo);
        params.put("property", property);
        params.put("compressedRate", compressedRate);

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            // Both parts are created before any network call, so a failure on the back image still
            // aborts with -4 and sends nothing.
            FileItem item1 = new FileItem("IDFrontalImage.jpg", IDFrontalImage, imageLength1);
            FileItem item2 = new FileItem("IDBackImage.jpg", IDBackImage, imageLength2);
            fileParams.put("IDFrontalImage", item1);
            fileParams.put("IDBackImage", item2);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);

        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }


    /**
     * The part key here is "imageFile", not the "imgFile" used by the single-image recognition
     * calls, and Faceflag goes out with its capital F.
     */
    public String multiIDCardRec(String serverIP, String serverPort,
                                 String runningNo, String Faceflag, InputStream imageFile,
                                 int imageLength) throws MPException {

        if (MPUtils.checkIp(serverIP, serverPort) != 1)
            throw new MPException("-1 连接服务器失败:" + serverIP + ":" + serverPort);

        String url = "http://" + serverIP + ":" + serverPort + "/ocr/MultiIDCardRec.do";

		/*	参数*/
        Map<String, String> params = new HashMap<String, String>();
        params.put("runningNo", runningNo);
        params.put("Faceflag", Faceflag);

		/*	文件*/
        Map<String, FileItem> fileParams = new HashMap<String, FileItem>();

        String rst = "";
        try {
            FileItem item = new FileItem("imageFile.jpg", imageFile, imageLength);
            fileParams.put("imageFile", item);
        } catch (IOException e1) {
            throw new MPException("-4 图片读取异常");
        }

        try {
            rst = WebUtils.doPost(url, params, fileParams, connectTimeout, readTimeout);
        } catch (IOException e) {
            throw new MPException("-6 网络异常 " + e.getMessage());
        }
        return rst;
    }

}
