// Stand-in for RongCloud IMLib's MessageContent: the base of every message body.
package io.rong.imlib.model;

public abstract class MessageContent {
}
