/*
 * Checks that memos sent by whisper to a user, a group or everyone online reach only their
 * recipients, including a recipient who logs on later. It also checks each way of flushing memos
 * and that only an operator may flush them all.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// Job 4a: memos, delivered when the whois round sees the recipient logged on, and flushed.
public class MemoTest extends BotHarness
{
	/**
	 * The bot picks one of these phrasings for a sent memo.
	 */
	static final String SENT = "(Memo sent|Postage paid|Memo saved|Consider it done!|On the way!)\"";

	@Test
	public void memosToUserGroupAndOnlineReachOnlyTheirRecipients() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser fr = new ChatUser("Fr");
		ChatUser gu = new ChatUser("Gu");
		startBot(folder(user("Op", "operator"), user("Fr", "friend"), user("Gu", "guest"), user("Away", "friend")),
			"-console", "none");
		op.expect("^1002 JOIN " + BOT + " ");
		op.whisper("memo Away see you at eight");
		op.answer(SENT);
		op.whisper("memo friend meeting tonight");
		op.answer(SENT);
		op.whisper("memo online hello all");
		op.answer(SENT);

		// A delivered memo starts with its sender, followed by the memo text.
		fr.answer("Memo From: Op \\(");
		fr.answer("To Group: meeting tonight\"");
		fr.answer("To Online: hello all\"");
		gu.answer("To Online: hello all\"");
		// Away logs on only after the memos were sent, so he gets his own memo and the group memo
		// but not the online one.
		ChatUser away = new ChatUser("Away");
		away.answer("see you at eight\"");
		away.answer("To Group: meeting tonight\"");
		// saw searches every line received, read or not.
		assertFalse(gu.saw("To Group|see you"));
		assertFalse(fr.saw("see you"));
		assertFalse(away.saw("To Online"));
	}

	@Test
	public void flushAllMyOwnerlessAndForUser() throws Exception
	{
		ChatUser op = new ChatUser("Op");
		ChatUser nob = new ChatUser("Nob");
		ChatUser fr = new ChatUser("Fr");
		// memos for users of the group none wait: its users are not whois-checked
		startBot(folder(user("Op", "operator"), user("Nob", "none"), user("Ghost", "none"), user("Temp", "none"),
			user("Fr", "friend")), "-console", "none");
		op.expect("^1002 JOIN " + BOT + " ");
		op.whisper("memo Ghost one");
		op.answer(SENT);
		op.whisper("memo Ghost two");
		op.answer(SENT);
		op.whisper("flush memos for Ghost");
		op.answer("Done, 2 memos flushed!\"");

		op.whisper("memo Nob hi");
		op.answer(SENT);
		nob.whisper("flush my memos");
		// The reply wording is exact, "1 memos" included.
		nob.answer("Done, 1 memos flushed!\"");

		op.whisper("memo Temp bye");
		op.answer(SENT);
		// Removing Temp leaves his memo without an owner, which flush ownerless memos then counts.
		op.whisper("remove user Temp");
		op.answer("(Consider it done!|Already done!|Wasted!|Gone.|I never liked him either.)\"");
		op.whisper("flush ownerless memos");
		op.answer("Done, 1 memos flushed!\"");

		op.whisper("memo Ghost three");
		op.answer(SENT);
		fr.whisper("flush all memos");
		// A friend lacks the operator access that flushing all memos needs.
		fr.answer("You're not authorized to do that, Fr. operator access required.\"");
		op.whisper("flush all memos");
		op.answer("All memos flushed!\"");
		op.whisper("flush memos for Ghost");
		// After flushing all, Ghost's third memo is gone too.
		op.answer("Done, 0 memos flushed!\"");
	}
}
