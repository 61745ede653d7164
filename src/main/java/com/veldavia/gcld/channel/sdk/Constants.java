/*
 * Holds the channel identifier as one public string constant.
 */
package com.veldavia.gcld.channel.sdk;

public class Constants {
        public static final String channel = "and_ina_raltatec";
}
