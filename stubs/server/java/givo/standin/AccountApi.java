/*
 * Stand-in for the app's server: the account endpoints (sign in, forgotten password, password and
 * name changes, Facebook/Twitter link states, payment details, the static pages) and the pick lists
 * (countries, scales, sectors, currencies).
 */
package givo.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static givo.standin.StandInServer.obj;
import static givo.standin.StandInServer.reply;
import static givo.standin.State.str;

@SuppressWarnings("unchecked")
final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, StandInServer.Endpoint> routes, State s) {

        // Login: email + password. data carries what the app keeps at sign-in.
        routes.put("login_facebook_charity", q -> {
            Map<String, Object> c = byEmail(s, q.get("email"));
            if (c == null || !str(c, "password").equals(q.get("password"))) {
                return reply("failure", "Invalid e-mail or password.", null);
            }
            return reply("success", "Signed in successfully.", account(s, c));
        });

        routes.put("forgot_password_charity", q -> {
            Map<String, Object> c = byEmail(s, q.get("email"));
            if (c == null) return reply("failure", "This e-mail is not registered with us.", null);
            // No e-mail is sent, and the reply only names the address on record.
            return reply("success", "A link to reset your password has been sent to " + str(c, "email") + ".", null);
        });

        routes.put("match_charity_password", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c != null && str(c, "password").equals(q.get("password"))) return reply("success", "Password matched.", null);
            return reply("failure", "Incorrect existing password.", null);
        });

        routes.put("changePasswordForCharity", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            if (q.get("new_password").isEmpty()) return reply("failure", "Please enter a new password.", null);
            c.put("password", q.get("new_password"));
            return reply("success", "Your password has been changed.", null);
        });

        routes.put("editCharityNameinSetting", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            if (q.get("charityname").isEmpty()) return reply("failure", "Please enter the charity name.", null);
            c.put("charityname", q.get("charityname"));
            return reply("success", "Your name has been changed.", obj("charityname", str(c, "charityname")));
        });

        routes.put("facebooklinkforCharity", q -> link(s, q.get("charityid"), "facebookid", q.get("fbid"), "Facebook"));
        routes.put("twitterlinkforCharity", q -> link(s, q.get("charityid"), "twitterid", q.get("twitterid"), "Twitter"));

        routes.put("unlink_social_media_for_charity", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            String media = q.get("media").toLowerCase();
            if (c == null || !(media.equals("facebook") || media.equals("twitter"))) {
                return reply("failure", "Nothing to unlink.", null);
            }
            c.put(media.equals("facebook") ? "facebookid" : "twitterid", "");
            return reply("success", (media.equals("facebook") ? "Facebook" : "Twitter") + " account unlinked.", null);
        });

        // Stripe keys typed in EditPaymentInfo.
        routes.put("validatePaymentInfoForCharity", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            // Only the pk_ and sk_ prefixes are checked, and the keys are never tried against
            // Stripe.
            if (!q.get("publishablekey").startsWith("pk_") || !q.get("secretkey").startsWith("sk_")) {
                return reply("failure", "Please enter a valid publishable key and secret key.", null);
            }
            Map<String, Object> p = payment(c);
            p.put("publishable_key", q.get("publishablekey"));
            p.put("secretkey", q.get("secretkey"));
            if (State.find(s.currencies, "id", q.get("currency")) != null) p.put("currency", q.get("currency"));
            return reply("success", "Payment information saved.", s.paymentArray(c));
        });

        // The token of the Stripe Connect deep link: the account it stands for becomes the payment details.
        routes.put("updateCharityPaymentDetails", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            String token = q.get("token");
            if (c == null || token.isEmpty()) return reply("failure", "The Stripe account could not be connected.", null);
            Map<String, Object> p = payment(c);
            // The keys are built from the token itself rather than got from Stripe for it, so
            // token abc gives pk_live_abc and sk_live_abc.
            p.put("publishable_key", "pk_live_" + token);
            p.put("secretkey", "sk_live_" + token);
            return reply("success", "Your Stripe account is connected.", s.paymentArray(c));
        });

        routes.put("getstaticcontent", q -> reply("success", "", obj("content", s.pages.get(q.get("variable")))));

        routes.put("listAllCountries", q -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : s.countries) out.add(s.countryObj(str(c, "countryid")));
            return out;
        });
        routes.put("get_scale", q -> reply("success", "", s.scales));
        routes.put("get_sector", q -> reply("success", "", s.sectors));
        routes.put("getCurrencyListing", q -> reply("success", "", s.currencies));
    }

    private static Map<String, Object> byEmail(State s, String email) {
        for (Map<String, Object> c : s.charities) {
            if (!email.isEmpty() && str(c, "email").equalsIgnoreCase(email)) return c;
        }
        return null;
    }

    private static Map<String, Object> payment(Map<String, Object> c) {
        if (c.get("payment") == null) c.put("payment", obj("currency", str(c, "currency")));
        return (Map<String, Object>) c.get("payment");
    }

    /** What sign-in stores: id, name, e-mail, colour, linked Facebook/Twitter ids ("" when not linked), payment details. */
    static Map<String, Object> account(State s, Map<String, Object> c) {
        return obj("charityid", str(c, "charityid"), "charityname", str(c, "charityname"),
                "charityemail", str(c, "email"), "color", str(c, "color"),
                "fbid", str(c, "facebookid"), "twitterid", str(c, "twitterid"), "paymentinfo", s.paymentArray(c));
    }

    private static Map<String, Object> link(State s, String charityId, String key, String socialId, String label) {
        Map<String, Object> c = s.charity(charityId);
        if (c == null || socialId.isEmpty()) return reply("failure", "The " + label + " account could not be linked.", null);
        Map<String, Object> other = State.find(s.charities, key, socialId);
        if (other != null && other != c) {
            return reply("exist", "This " + label + " account is already linked with another charity.", null);
        }
        c.put(key, socialId);
        return reply("success", label + " account linked.", null);
    }
}
