package serverstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the payment processor (a billing service) and the part of Stripe's
 * API the app calls. It answers getTaxAndShipping from its own rates (tax by country and state,
 * shipping by country; no shipping to other countries); makes card tokens at /v1/tokens from the
 * card sent; declines every payment (makePayment) unless a test's own call lets it accept them;
 * saves a token's card for the user (saveCard: the card, without its full number, becomes a row of
 * the app's cards data source, "paymentSettings.cardsDataSourceId") and forgets it
 * (deleteSavedCard); it answers sendSubscriptionInfo without keeping the info.
 */
public class Payments {

    private static final Map<String, BigDecimal> TAX_PERCENT = Map.of(
            "US/CA", new BigDecimal("7.25"), "US/NY", new BigDecimal("4"), "US/TX", new BigDecimal("6.25"));
    private static final Map<String, BigDecimal> SHIPPING = Map.of("US", new BigDecimal("5.00"), "CA", new BigDecimal("12.00"));

    /** The cards of the tokens made, by token id. */
    public final Map<String, Map<String, String>> tokens = new LinkedHashMap<>();
    /** Saved cards by id. */
    public final Map<String, Map<String, String>> savedCards = new LinkedHashMap<>();
    /** The payments taken, as the app sent them. */
    public final List<Map<String, String>> charges = new ArrayList<>();
    private final AppServer server;
    private final int cardsDataSourceId;
    private boolean accepting;

    Payments(JsonObject app, AppServer server) {
        this.server = server;
        JsonObject settings = app.getAsJsonObject("paymentSettings");
        cardsDataSourceId = settings != null && settings.has("cardsDataSourceId") ? settings.get("cardsDataSourceId").getAsInt() : 0;
    }

    void register(Map<String, AppServer.Command> commands) {
        commands.put("getTaxAndShipping", this::taxAndShipping);
        commands.put("makePayment", this::pay);
        commands.put("saveCard", p -> {
            Map<String, String> card = useToken(p.get("stripeToken"));
            savedCards.put(card.get("id"), card);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("Number", "**** **** **** " + card.get("last4"));
            row.put("ExpMonth", card.get("exp_month"));
            row.put("ExpYear", card.get("exp_year"));
            row.put("CvcCode", "");
            row.put("Brand", card.get("brand"));
            row.put("CardholderName", card.get("name"));
            row.put("StripeId", card.get("id"));
            server.dataSources.add(cardsDataSourceId, row);
            return Map.of("success", true, "stripeCardId", card.get("id"));
        });
        commands.put("deleteSavedCard", p -> {
            if (savedCards.remove(p.get("stripeCardId")) == null) {
                throw new AppServer.ApiError(0, "No such card: " + p.get("stripeCardId"));
            }
            return Map.of("success", true);
        });
        commands.put("sendSubscriptionInfo", p -> Map.of("success", true));
    }

    /** For tests only: the processor takes the payments it is asked for from now on. */
    public synchronized void acceptPaymentsForTest() {
        accepting = true;
    }

    private Object taxAndShipping(Map<String, String> p) throws AppServer.ApiError {
        BigDecimal shipping = SHIPPING.get(p.get("country"));
        if (shipping == null) {
            throw new AppServer.ApiError(0, "We do not ship to " + p.get("country"));
        }
        BigDecimal tax = new BigDecimal(p.get("amount")).multiply(TAX_PERCENT.getOrDefault(p.get("country") + "/" + p.get("state"), BigDecimal.ZERO))
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        return Map.of("result", Map.of("shippingAmount", shipping, "taxAmount", tax));
    }

    private synchronized Object pay(Map<String, String> p) throws AppServer.ApiError {
        String cardId = p.get("stripeCardId");
        if (cardId != null && !savedCards.containsKey(cardId)) {
            throw new AppServer.ApiError(0, "No such card: " + cardId);
        }
        if (cardId == null) {
            useToken(p.get("stripeToken"));
        }
        if (!accepting) {
            throw new AppServer.ApiError(402, "Your card was declined.");
        }
        charges.add(p);
        return Map.of("success", true);
    }

    private synchronized Map<String, String> useToken(String id) throws AppServer.ApiError {
        Map<String, String> card = tokens.get(id);
        if (card == null || card.containsKey("used")) {
            throw new AppServer.ApiError(0, "No such token: " + id);
        }
        card.put("used", "true");
        return card;
    }

    /** Stripe's POST /v1/tokens: a token for the card sent (card[number], card[exp_month]…). */
    void makeToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = AppServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> card = new LinkedHashMap<>();
        // Nothing here checks the number: any number, even an empty one, gets a token, whereas
        // Stripe refuses a card number it finds invalid.
        String number = form.getOrDefault("card[number]", "");
        String id;
        synchronized (this) {
            id = "tok_" + (tokens.size() + 1);
            card.put("id", "card_" + (tokens.size() + 1));
            card.put("object", "card");
            tokens.put(id, card);
        }
        // Only numbers starting with 4 or 5 get a brand here; Stripe also names others, such as
        // American Express and Discover.
        card.put("brand", number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Unknown");
        card.put("last4", number.substring(Math.max(0, number.length() - 4)));
        card.put("exp_month", form.get("card[exp_month]"));
        card.put("exp_year", form.get("card[exp_year]"));
        card.put("name", form.get("card[name]"));
        // Stripe's token also carries fields such as "created" and "used", which this stub leaves
        // out.
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("id", id);
        token.put("object", "token");
        token.put("type", "card");
        token.put("livemode", false);
        token.put("card", card);
        AppServer.sendJson(exchange, 200, new Gson().toJson(token));
    }
}
