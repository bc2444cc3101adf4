/*
 * Drives the NetRequestXMLYImpl requests by hand, with one private helper for each request type.
 * Every helper passes a null device and an anonymous handler that prints either the response body
 * or the failure message to standard output. Because the device is null,
 * NullDeviceController.forbidNullMediaRender decides whether each request goes out at all. The
 * helpers share no state, and their parameters pass unchanged to the matching request method.
 */
package com.bravevan.library.musicsource.xmly;

import com.bravevan.library.musicsource.xmly.impl.NetRequestXMLYImpl;
import com.bravevan.library.net.HttpResponseHandler;

import java.io.UnsupportedEncodingException;

public class XMLYTest {


    public static final String User_Account = "sample_account";


    public static void main(String[] args) {
    }

    /**
     * Takes no parameters, because the entry address is fixed in
     * MusicSourceXMLYImpl.getXMLYEntryURL.
     */
    private static void searchXMLYEntry() {
        NetRequestXMLYImpl.getInstance().searchXMLYEntry(null, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // content is turned into bytes with the platform default charset and then
                    // decoded as UTF-8, so the printed text equals content when the default
                    // charset is UTF-8.
                    System.out.println("response: " + new String(content.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // The String constructor that takes a charset name declares
                    // UnsupportedEncodingException. Java platforms must support UTF-8, so this
                    // branch only prints a stack trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // If the throwable has no message, string concatenation prints "response: null".
                System.out.println("response: " + e.getMessage());
            }
        });
    }

    /**
     * MusicSourceXMLYImpl turns id into its decimal text and URL-encodes it into the request
     * address.
     */
    private static void searchXMLYGenre(long id) {
        NetRequestXMLYImpl.getInstance().searchXMLYGenre(null, id, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    System.out.println("response: " + new String(content.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("response: " + e.getMessage());
            }
        });
    }

    /**
     * page and size pass through unchanged, so any paging limits are left to the remote side.
     */
    private static void searchXMLYGenreAlbumAll(long id, int page, int size) {
        NetRequestXMLYImpl.getInstance().searchXMLYGenreAlbumAll(null, id, page, size, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    System.out.println("response: " + new String(content.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("response: " + e.getMessage());
            }
        });
    }

    /**
     * tag is the only String argument here; a null tag becomes an empty string in the address
     * rather than "null".
     */
    private static void searchXMLYGenreAlbumOther(long id, String tag, int page, int size) {
        NetRequestXMLYImpl.getInstance().searchXMLYGenreAlbumOther(null, id, tag, page, size, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    System.out.println("response: " + new String(content.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("response: " + e.getMessage());
            }
        });
    }

    /**
     * Takes the same id, page and size shape as the genre album helper but reaches a different
     * address template.
     */
    private static void searchXMLYAnchor(long id, int page, int size) {
        NetRequestXMLYImpl.getInstance().searchXMLYAnchor(null, id, page, size, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    System.out.println("response: " + new String(content.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("response: " + e.getMessage());
            }
        });
    }

    /**
     * Only the template chosen by getXMLYAnchorAlbumURL separates this helper from
     * searchXMLYAnchor.
     */
    private static void searchXMLYAnchorAlbum(long id, int page, int size) {
        NetRequestXMLYImpl.getInstance().searchXMLYAnchorAlbum(null, id, page, size, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    System.out.println("response: " + new String(content.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("response: " + e.getMessage());
            }
        });
    }

    /**
     * The handler is identical to the other helpers'; only the address built by
     * getXMLYAnchorAlbumDetailURL differs.
     */
    private static void searchXMLYAnchorAlbumDetail(long id, int page, int size) {
        NetRequestXMLYImpl.getInstance().searchXMLYAnchorAlbumDetail(null, id, page, size, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    System.out.println("response: " + new String(content.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                System.out.println("response: " + e.getMessage());
            }
        });
    }
}
