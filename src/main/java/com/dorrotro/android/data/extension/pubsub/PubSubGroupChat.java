/*
 * Runs a regular chat over a pubsub node. Outgoing messages are wrapped in a pubsub publish IQ
 * addressed to the node's server. Incoming messages are checked to see whether they echo this
 * account's own posts. Two static fields are shared by every instance. currentAccount is
 * overwritten by each new chat. isMyWebPacket is overwritten on each incoming Message, so a reader
 * sees only the latest packet's verdict.
 */
package com.dorrotro.android.data.extension.pubsub;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.connection.ConnectionManager;
import com.dorrotro.android.data.extension.archive.MessageArchiveManager;
import com.dorrotro.android.data.extension.cs.ChatStateManager;
import com.dorrotro.android.data.extension.file.ContactExtension;
import com.dorrotro.android.data.extension.file.FileExtension;
import com.dorrotro.android.data.extension.file.LocationExtension;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.message.MessageTable;
import com.dorrotro.android.data.message.ReceiptManager;
import com.dorrotro.android.data.message.RegularChat;
import com.dorrotro.xmpp.address.Jid;
import com.dorrotro.xmpp.archive.SaveMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.PubSub;
import org.jivesoftware.smackx.packet.PubSubNamespace;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.PublishItem;

public class PubSubGroupChat extends RegularChat {

	 /**
	  * Static, so it holds the account of whichever instance was constructed last.
	  */
	 public static String currentAccount;
	 /**
	  * Set only in onPacket. It is true when the sender's resource matches the recipient's name
	  * and the packet ID has a split other than two parts.
	  */
	 public static boolean isMyWebPacket = false;

	public PubSubGroupChat(String account, String user) {
		super(account, user);
		currentAccount = getAccount();
	}

	@Override
	protected boolean onPacket(String bareAddress, Packet packet) {
		if( packet instanceof Message){

			String from = Jid.getResource(packet.getFrom());
			String to = Jid.getName(packet.getTo());

			// A null on either side or a mismatch marks the packet as not our own.
			if(from == null || to == null || !from.equals(to)){
				isMyWebPacket = false;
			}else {
				if(packet.getPacketID() != null){
					String packetIdReceive[] = packet.getPacketID().split("-");
					// An ID such as "abc-1" splits into two parts and the packet is dropped before
					// super sees it, leaving the flag unchanged. A UUID-style "a-b-c-d-e" splits
					// into five and passes through.
					if(packetIdReceive.length == 2) return false;

					isMyWebPacket = true;
				}else{
					isMyWebPacket = false;
				}

			}

		}
		// Non-Message packets, and Messages not dropped above, go to the regular chat handling.
		return super.onPacket(bareAddress,packet);
	}

	@Override
	public Message createMessagePacket(String messageText) {
		final Message message = new Message();
		// The sender takes the form node-user plus "/" plus the account name, which is the
		// resource that onPacket compares against the recipient's name. No recipient is set,
		// because the message travels inside the pubsub IQ.
		message.setFrom(user+"/"+Jid.getName(account));

		message.setType(getType());
		message.setBody(messageText);
		message.setThread(threadId);
		return message;
	}

	public PubSub createPubSubPacket(Message message) {
		// A fresh random item ID makes each publish a new item on the node.
		String id = UUID.randomUUID().toString();

		// The node is the part of user before the first '@', or the whole user if there is no '@'.
		String node = user.split("@")[0];
		return createPubsubPacket(
				IQ.Type.SET,
				new PublishItem(node, new Item(id, message)));
	}

	private PubSub createPubsubPacket(IQ.Type type, PacketExtension ext) {
		// Passes a null namespace.
		return createPubsubPacket(type, ext, null);
	}

	private PubSub createPubsubPacket(IQ.Type type, PacketExtension ext, PubSubNamespace ns) {
		// The IQ goes to the server part of the node's address.
		String to = Jid.getServer(user);
		return org.jivesoftware.smackx.pubsub.PubSubManager.createPubsubPacket(to, type, ext, ns);
	}

	@Override
	protected void sendQueue(final MessageItem justWritten) {
		// When sending is not possible, the whole queue stays untouched.
		if (!canSendMessage()) {
			return;
		}

		final ArrayList<MessageItem> sentMessages = new ArrayList<>();
		final ArrayList<MessageItem> removeMessages = new ArrayList<>();

		// Items are collected into lists and removed from sendQuery only after the loop, so the
		// queue is not changed while it is being iterated.
		for (final MessageItem messageItem : sendQuery) {
			String text = prepareText(messageItem.getText());
			if (text == null) {
				messageItem.markAsError();
				// The database update runs off the calling thread, and only for items that already
				// have an ID.
				Application.getInstance().runInBackground(new Runnable() {

					@Override
					public void run() {
						if (messageItem.getId() != null) {
							MessageTable.getInstance().markAsError(messageItem.getId());
						}
					}
				});
			} else {
				Message message = createMessagePacket(text);
				ChatStateManager.getInstance().updateOutgoingMessage(this, message);
				ReceiptManager.getInstance().updateOutgoingMessage(this, message, messageItem);

				if (messageItem != justWritten) {
					// enqueued message keeps its original timestamp as delay information
					message.addExtension(new DelayInformation(messageItem.getTimestamp()));
				}

				// The item records the inner Message's packet ID, not the ID of the IQ that wraps
				// it.
				messageItem.setPacketID(message.getPacketID());

				if (messageItem.hasAttachment()) {
					// Only the MIME type, name, size and remote URI are carried, plus the preview
					// URI set below. The other arguments are null.
					FileExtension attach = new FileExtension(
							messageItem.getMimeType(),
							messageItem.getFileName(),
							null,
							messageItem.getFileSize(),
							null,
							messageItem.getRemoteUri(),
							null);
					attach.setPreviewUri(messageItem.getPreviewUri());
					message.addExtension(attach);
				}
				if (messageItem.hasLocation()) {
					LocationExtension locationExt = new LocationExtension(
							messageItem.getLatitude(),
							messageItem.getLongitude(),
							messageItem.getPlaceName(),
							messageItem.getPlaceId(),
							messageItem.getAdress(),
							messageItem.getCity(),
							messageItem.getState(),
							messageItem.getCountry(),
							messageItem.getZipcode());
					message.addExtension(locationExt);
				}
				if (messageItem.hasContact()){
					ContactExtension contactExt = new ContactExtension(
							messageItem.getContact().name,
							messageItem.getContact().phoneList,
							messageItem.getContact().emailList,
							messageItem.getContact().birthday);
					message.addExtension(contactExt);
				}

				// Every extension must be added before wrapping, because the Message is embedded
				// in the published item.
				PubSub pubMessage = createPubSubPacket(message);

				try {
					ConnectionManager.getInstance().sendPacket(account, pubMessage);
				} catch (NetworkException e) {
					// A network failure stops the loop. This item and all later ones stay in
					// sendQuery, unmarked.
					break;
				}
			}

			// Under the fls save mode the item is tagged so it is not recorded.
			if (MessageArchiveManager.getInstance().getSaveMode(account, user, threadId) == SaveMode.fls) {
				messageItem.setTag("com.dorrotro.android.data.message.NO_RECORD_TAG");
			}

			// Queued items get a new sent time, so the message list is re-sorted.
			if (messageItem != justWritten) {
				messageItem.setSentTimeStamp(new Date());
				Collections.sort(messages);
			}

			messageItem.markAsSent();

			// With local archiving the item is kept and marked sent in the table. Otherwise its
			// row is deleted.
			if (AccountManager.getInstance().getArchiveMode(messageItem.getChat().getAccount()).saveLocally()) {
				sentMessages.add(messageItem);
			} else {
				removeMessages.add(messageItem);
			}
		}

		sendQuery.removeAll(sentMessages);
		sendQuery.removeAll(removeMessages);

		MessageManager.getInstance().onChatChanged(account, user, false);

		// The IDs are collected and the table is written on a background thread.
		Application.getInstance().runInBackground(new Runnable() {

			@Override
			public void run() {
				Collection<Long> sentIds = MessageManager.getMessageIds(sentMessages, false);
				Collection<Long> removeIds = MessageManager.getMessageIds(removeMessages, true);
				MessageTable.getInstance().markAsSent(sentIds);
				MessageTable.getInstance().removeMessages(removeIds);
			}
		});
	}

}
