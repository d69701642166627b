/*
 * Holds start-up settings: two timeout numbers, a text value and a two-page pop-up message. Each
 * page keeps the zh_HK and zh_CN locales apart. The first page holds one string per locale. The
 * second page holds a list of title and content entries per locale. The nested classes are static,
 * so each can be created without an outer instance, and any of them can be filled on its own.
 */
package com.zenmeria.fgs.server.model;

import java.util.List;

public class AppInitConfig {

    /**
     * Integer rather than int, so an absent value stays null instead of becoming 0, and callers
     * must check for null before unboxing. The code states no unit for either timeout.
     */
    private Integer beaconTimeout;

    private Integer beaconGroupTimeout;
    private String h5GameBlessing;

    private BeaconCheckFirstPopUpMessageBean beaconCheckFirstPopUpMessage;

    public Integer getBeaconTimeout() {
        return beaconTimeout;
    }

    public void setBeaconTimeout(Integer beaconTimeout) {
        this.beaconTimeout = beaconTimeout;
    }

    public Integer getBeaconGroupTimeout() {
        return beaconGroupTimeout;
    }

    public void setBeaconGroupTimeout(Integer beaconGroupTimeout) {
        this.beaconGroupTimeout = beaconGroupTimeout;
    }

    public String getH5GameBlessing() {
        return h5GameBlessing;
    }

    public void setH5GameBlessing(String h5GameBlessing) {
        this.h5GameBlessing = h5GameBlessing;
    }

    public BeaconCheckFirstPopUpMessageBean getBeaconCheckFirstPopUpMessage() {
        return beaconCheckFirstPopUpMessage;
    }

    public void setBeaconCheckFirstPopUpMessage(BeaconCheckFirstPopUpMessageBean beaconCheckFirstPopUpMessage) {
        this.beaconCheckFirstPopUpMessage = beaconCheckFirstPopUpMessage;
    }

    /**
     * Groups the two pages of the pop-up, and either page may be null if it was never set.
     */
    public static class BeaconCheckFirstPopUpMessageBean {

        private FirstPageBean firstPage;

        private SecondPageBean secondPage;

        public FirstPageBean getFirstPage() {
            return firstPage;
        }

        public void setFirstPage(FirstPageBean firstPage) {
            this.firstPage = firstPage;
        }

        public SecondPageBean getSecondPage() {
            return secondPage;
        }

        public void setSecondPage(SecondPageBean secondPage) {
            this.secondPage = secondPage;
        }

        /**
         * One whole text per locale, in contrast with the second page, which holds lists of
         * entries.
         */
        public static class FirstPageBean {
            private String zh_HK;
            private String zh_CN;

            public String getZh_HK() {
                return zh_HK;
            }

            public void setZh_HK(String zh_HK) {
                this.zh_HK = zh_HK;
            }

            public String getZh_CN() {
                return zh_CN;
            }

            public void setZh_CN(String zh_CN) {
                this.zh_CN = zh_CN;
            }
        }

        /**
         * The two lists start as null, not empty, so callers must check each one before iterating.
         * The two locales may hold different numbers of entries, and nothing pairs them by index.
         */
        public static class SecondPageBean {
            private List<ZhCNBean> zh_CN;
            private List<ZhHKBean> zh_HK;

            public List<ZhCNBean> getZh_CN() {
                return zh_CN;
            }

            public void setZh_CN(List<ZhCNBean> zh_CN) {
                this.zh_CN = zh_CN;
            }

            public List<ZhHKBean> getZh_HK() {
                return zh_HK;
            }

            public void setZh_HK(List<ZhHKBean> zh_HK) {
                this.zh_HK = zh_HK;
            }

            /**
             * Has the same shape as ZhHKBean but is a separate type, so a field added to one
             * locale's entries does not appear in the other's.
             */
            public static class ZhCNBean {

                /**
                 * The field order here differs from the accessor order below, but no code depends
                 * on that order.
                 */
                private String content;
                private String title;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }
            }

            /**
             * The counterpart of ZhCNBean for the zh_HK list, with the same two string fields.
             */
            public static class ZhHKBean {

                private String content;
                private String title;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }
            }
        }
    }
}
