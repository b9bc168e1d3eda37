/*
 * Sends HTTP POST requests through the loopj AsyncHttpClient, and the response goes to the handler
 * given at construction. Every constructor chains down to the two-argument one, which creates the
 * client and the shared RequestParams. start() merges the plain name/value pairs and all files
 * into that one RequestParams and posts once. startPostMultiFile() instead posts one request per
 * file, pairing file i with group i of multiParams.
 */
package com.welrivo.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.Vector;

public class AsyncHTTPRequest {
    private final String URL ;
    private AsyncHttpResponseHandler requestHandler;
    private Vector<WebRequestParam> webRequestParams;
    private WebRequestFileParam[] fileParams;
    private Vector<Vector<WebRequestParam>> multiParams ;
    private AsyncHttpClient client ;
    private RequestParams params ;

    /**
     *
     * @param url Web request URL
     * @param handler Async request handler
     */
    public AsyncHTTPRequest(String url , AsyncHttpResponseHandler handler) {
        URL = url ;
        requestHandler = handler ;
        // This object lives as long as the request wrapper, so entries put by one start() call are
        // still present when start() is called again.
        params = new RequestParams() ;
        client = new AsyncHttpClient() ;
    }

    public AsyncHTTPRequest(String url , AsyncHttpResponseHandler handler , Vector<WebRequestParam> requestParams){
     this(url,handler);
        this.webRequestParams = requestParams ;
    }

    public AsyncHTTPRequest(String url , AsyncHttpResponseHandler handler , WebRequestFileParam[] fileParams){
        this(url,handler);
        this.fileParams = fileParams ;
    }
    public AsyncHTTPRequest(String url , AsyncHttpResponseHandler handler , WebRequestFileParam[] fileParams , Vector<Vector<WebRequestParam>> multiParams){
        this(url,handler,fileParams);
        this.multiParams = multiParams;
    }
    public AsyncHTTPRequest(String url , AsyncHttpResponseHandler handler , Vector<WebRequestParam> requestParams , WebRequestFileParam[] fileParams , Vector<Vector<WebRequestParam>> multiParams ){
        // The fourth constructor runs first and sets fileParams and multiParams, and then the
        // plain parameters are added.
        this(url,handler,fileParams,multiParams);
        this.webRequestParams =requestParams ;
    }

    /**
     * running Async task request
     */
    public void start(){
        int i = 0;
        while (webRequestParams !=null&&i<webRequestParams.size()){
            params.put(webRequestParams.get(i)._Name,webRequestParams.get(i)._Value);
            i++ ;
        }
        int j = 0 ;
        while (fileParams !=null&&j<fileParams.length){
            try {
                // If a file cannot be opened, the error is printed and that file is left out, but
                // the POST below is still sent with the remaining fields.
                params.put(fileParams[j].getName(),fileParams[j].getFile());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
                j++;
        }
        client.post(URL, params, requestHandler);
    }

    /**
     * Starting requests between each Multiple files , separated by relevant parameters.
     * @throws FileNotFoundException
     */
    public void startPostMultiFile() throws FileNotFoundException {

        // fileParams must not be null here. When multiParams is present, it needs at least as many
        // groups as there are files. For example, two files send two separate POSTs. If a file is
        // missing, the method throws, and any POSTs already started still run.
        for(int i = 0 ; i< fileParams.length ; i++){
            RequestParams localParams = new RequestParams() ;
            localParams.put(fileParams[i].getName(),fileParams[i].getFile());
            if(multiParams != null) {
                for(int j = 0 ; j< multiParams.get(i).size() ; j++){
                    localParams.put(multiParams.get(i).get(j)._Name , multiParams.get(i).get(j)._Value);

                }
            }
            client.post(URL,localParams,requestHandler);

        }
    }
}
