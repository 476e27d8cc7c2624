/*
 * Hook that lets a caller change a task's OkHttp client builder before HttpTask builds the client.
 */
package app.net;

import okhttp3.OkHttpClient;

public interface ClientConfigurer {
    void configure(OkHttpClient.Builder builder);
}
