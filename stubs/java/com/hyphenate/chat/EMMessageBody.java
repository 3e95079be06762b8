// Stand-in for Hyphenate (Easemob) SDK's EMMessageBody (no chat cloud here): the body of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
