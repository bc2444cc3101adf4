/*
 * Manual test harness for the QingTingFM and TUNE request clients: each private helper sends one
 * request and prints either the response body or the error message to standard output. main is
 * empty, so nothing runs until a call is added there. Every QingTingFM helper goes through the
 * shared getInstance object, while searchTune creates a fresh NetRequestTUNEImpl on each call. All
 * requests pass null as their first argument. Results arrive only through the handler callbacks,
 * so output order follows response order rather than call order.
 */
package com.bravevan.library.musicsource.qingtingfm;

import com.bravevan.library.musicsource.qingtingfm.impl.NetRequestQingTingFMImpl;
import com.bravevan.library.musicsource.tune.impl.NetRequestTUNEImpl;
import com.bravevan.library.net.HttpResponseHandler;

public class QTTest {
    public static final String User_Account = "demo_user";

    public static void main(String[] args) {
    }

    /**
     * Takes no arguments of its own and prints the raw response text unparsed.
     */
    private static void getAccessToken() {
        NetRequestQingTingFMImpl.getInstance().getAccessToken(null, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println("response: " + content);
            }

            @Override
            public void onFailure(Throwable error) {
                // Prints only the message, so the exception's type and stack trace are not shown.
                System.out.println("response: " + error.getMessage());
            }
        });
    }

    /**
     * Passes accessToken on unchanged; no helper here checks that it is non-null or non-empty.
     */
    private static void getStations(String accessToken) {
        NetRequestQingTingFMImpl.getInstance().getStations(null, accessToken, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println("response: " + content);
            }

            @Override
            public void onFailure(Throwable error) {
                System.out.println("response: " + error.getMessage());
            }
        });
    }

    /**
     * The paging values go through after the token, in the order currentPage, pageSize,
     * categoryId.
     */
    private static void getStationsListDetailsByCategoryId(String accessToken, int currentPage, int pageSize,
            int categoryId) {
        NetRequestQingTingFMImpl.getInstance().getStationsListDetailsByCategoryId(null, accessToken, currentPage,
                pageSize, categoryId, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println("response: " + content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        System.out.println("response: " + error.getMessage());
                    }
                });
    }

    private static void getCategories(String accessToken) {
        NetRequestQingTingFMImpl.getInstance().getCategories(null, accessToken, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println("response: " + content);
            }

            @Override
            public void onFailure(Throwable error) {
                System.out.println("response: " + error.getMessage());
            }
        });
    }

    /**
     * categryId is a long here, and it goes through unchanged together with categryStyle and
     * pageSize.
     */
    private static void getCategoryDetailsWithCategryId(String accessToken, long categryId, int categryStyle,
            int pageSize) {
        NetRequestQingTingFMImpl.getInstance().getCategoryDetailsWithCategryId(null, accessToken, categryId,
                categryStyle, pageSize, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println("response: " + content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        System.out.println("response: " + error.getMessage());
                    }
                });
    }

    /**
     * Takes the same arguments in the same order as getCategoryDetailsWithCategryId and differs
     * from it only in the client method it calls.
     */
    private static void getCategoriesWithShowDetails(String accessToken, long categryId, int categryStyle, int pageSize) {
        NetRequestQingTingFMImpl.getInstance().getCategoriesWithShowDetails(null, accessToken, categryId, categryStyle,
                pageSize, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println("response: " + content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        System.out.println("response: " + error.getMessage());
                    }
                });
    }

    /**
     * The query comes before the token here, while the three narrower search helpers below pass
     * the token first.
     */
    private static void getSearchAll(String qureyString, String accessToken) {
        NetRequestQingTingFMImpl.getInstance().getSearchAll(null, qureyString, accessToken, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println("response: " + content);
            }

            @Override
            public void onFailure(Throwable error) {
                System.out.println("response: " + error.getMessage());
            }
        });
    }

    /**
     * The token comes before the query string, unlike in getSearchAll.
     */
    private static void getSearchStations(String qureyString, String accessToken) {
        NetRequestQingTingFMImpl.getInstance().getSearchStations(null, accessToken, qureyString,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println("response: " + content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        System.out.println("response: " + error.getMessage());
                    }
                });
    }

    private static void getSearchAlbums(String qureyString, String accessToken) {
        NetRequestQingTingFMImpl.getInstance().getSearchAlbums(null, accessToken, qureyString,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println("response: " + content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        System.out.println("response: " + error.getMessage());
                    }
                });
    }

    private static void getSearchPrograms(String qureyString, String accessToken) {
        NetRequestQingTingFMImpl.getInstance().getSearchPrograms(null, accessToken, qureyString,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println("response: " + content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        System.out.println("response: " + error.getMessage());
                    }
                });
    }

    /**
     * categryId is passed as the single id for this request, after the token.
     */
    private static void getChannelProgramsUrl(String accessToken, long categryId) {
        NetRequestQingTingFMImpl.getInstance().getChannelProgramsUrl(null, accessToken, categryId,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println("response: " + content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        System.out.println("response: " + error.getMessage());
                    }
                });
    }

    /**
     * Needs no token, and it builds a new client through newInstance instead of reusing a shared
     * one.
     */
    private static void searchTune(String qureyString) {
        NetRequestTUNEImpl.newInstance().searchTune(null, qureyString, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println("response: " + content);
            }

            @Override
            public void onFailure(Throwable error) {
                System.out.println("response: " + error.getMessage());
            }
        });
    }
}
