package com.zallalin.mhmd.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a message over SMTP with the given account, off the main thread. The SMTP server comes
 * from the system properties "mhmd.smtp.host" and "mhmd.smtp.port", which default to this machine.
 * Once the message is sent, the survey counts as sent and the voucher as claimed.
 */
public class Email {

    public void sendMessage(Context _context, String _user, String _password, String _subject, String _body, String _recipient) {
        new SendMessageTask(_context.getApplicationContext()).execute(_user, _password, _subject, _body, _recipient);
    }

    private static class SendMessageTask extends AsyncTask<String, Void, Boolean> {
        private Context context;

        public SendMessageTask(Context _context) {
            context = _context;
        }

        /**
         * Takes the user, password, subject, body and recipient, in that order.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            Properties properties = new Properties();
            properties.put("mail.smtp.host", System.getProperty("mhmd.smtp.host", "localhost"));
            properties.put("mail.smtp.port", System.getProperty("mhmd.smtp.port", "3025"));
            properties.put("mail.smtp.auth", "true");
            try {
                MimeMessage message = new MimeMessage(Session.getInstance(properties));
                message.setFrom(new InternetAddress(strings[0]));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(strings[4]));
                message.setSubject(strings[2]);
                message.setText(strings[3]);
                Transport.send(message, strings[0], strings[1]);
                return true;
            } catch (MessagingException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (sent) {
                DataStorer.storeData(context, "survey_sent", "true");
                DataStorer.storeData(context, "voucher_claimed", "true");
            }
        }
    }
}
