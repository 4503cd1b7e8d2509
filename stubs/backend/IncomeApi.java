// Stand-in backend (see Backend.java): income, trading records and withdrawals. State "trades" holds every money
// movement: {mobile, amount (income positive, withdrawal negative), created_at (unix seconds), name, type, is_paid};
// a consultant's balance is the sum of their amounts. Seeded trades give "days_ago" instead of created_at (datedSeed
// turns it into the time that many days before now), so the weekly figures always fall in the last five weeks.
// The Alipay account is the account's "alipay" field (AccountApi's binding-alipay).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class IncomeApi {
    /** Withdrawals a consultant may make per day. */
    private static final int DAILY_WITHDRAWALS = 3;
    private static final String[] WEEKS = {"one", "two", "three", "four", "five"};

    void register(Backend backend) {
        backend.route("/v1/usercenter/account", this::account);
        backend.route("/v2/usercenter/trading-record", this::tradingRecord);
        backend.route("/v1/usercenter/get-alipay-account", this::alipayAccount);
        backend.route("/v1/usercenter/withdrawal", this::withdrawal);
    }

    /** Gives each seeded trade its time, "days_ago" days before now (called on every reset). */
    static void datedSeed(JsonObject state) {
        if (state.has("trades")) {
            for (JsonElement element : state.getAsJsonArray("trades")) {
                JsonObject trade = element.getAsJsonObject();
                if (trade.has("days_ago")) {
                    long days = trade.remove("days_ago").getAsLong();
                    trade.addProperty("created_at", LocalDateTime.now().minusDays(days).atZone(ZoneId.systemDefault()).toEpochSecond());
                }
            }
        }
    }

    /** Income arriving for a consultant now (a client's payment for a consultation), as the paying side would. */
    public static void addIncome(Backend backend, String mobile, double amount, String name, String type) {
        add(backend, mobile, cents(amount), name, type, "1");
    }

    private static void add(Backend backend, String mobile, long cents, String name, String type, String paid) {
        JsonObject trade = new JsonObject();
        trade.addProperty("mobile", mobile);
        trade.addProperty("amount", cents / 100.0);
        trade.addProperty("created_at", System.currentTimeMillis() / 1000);
        trade.addProperty("name", name);
        trade.addProperty("type", type);
        trade.addProperty("is_paid", paid);
        backend.list("trades").add(trade);
    }

    /** The consultant's trades, newest first (of equal times, the one added later first). */
    private static List<JsonObject> trades(Request request) {
        String mobile = request.account().get("mobile").getAsString();
        List<JsonObject> trades = new ArrayList<>();
        JsonArray all = request.backend.list("trades");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject trade = all.get(i).getAsJsonObject();
            if (mobile.equals(trade.get("mobile").getAsString())) {
                trades.add(trade);
            }
        }
        trades.sort(Comparator.comparingLong((JsonObject t) -> t.get("created_at").getAsLong()).reversed());
        return trades;
    }

    private static long cents(double amount) {
        return Math.round(amount * 100);
    }

    private static LocalDate day(JsonObject trade) {
        return Instant.ofEpochSecond(trade.get("created_at").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long balance(List<JsonObject> trades) {
        long balance = 0;
        for (JsonObject trade : trades) {
            balance += cents(trade.get("amount").getAsDouble());
        }
        return balance;
    }

    private Reply account(Request request) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        long[] weeks = new long[5];
        long total = 0, todayIncome = 0;
        List<JsonObject> trades = trades(request);
        for (JsonObject trade : trades) {
            long amount = cents(trade.get("amount").getAsDouble());
            if (amount > 0) {
                LocalDate day = day(trade);
                long weeksAgo = ChronoUnit.WEEKS.between(day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), monday);
                total += amount;
                todayIncome += day.equals(today) ? amount : 0;
                if (weeksAgo >= 0 && weeksAgo < 5) {
                    weeks[4 - (int) weeksAgo] += amount;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_money", balance(trades) / 100.0);
        data.addProperty("total_money", total / 100.0);
        data.addProperty("today", todayIncome / 100.0);
        DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("MM.dd");
        for (int i = 0; i < 5; i++) {
            LocalDate start = monday.minusWeeks(4 - i);
            JsonObject week = new JsonObject();
            week.addProperty("date", i == 4 ? "" : dayFormat.format(start) + "-" + dayFormat.format(start.plusDays(6)));
            week.addProperty("total", weeks[i] / 100.0);
            data.add(WEEKS[i], week);
        }
        DateTimeFormatter rangeFormat = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        data.addProperty("range", rangeFormat.format(monday.minusWeeks(4)) + "-" + rangeFormat.format(today));
        return Reply.ok(data);
    }

    private Reply tradingRecord(Request request) {
        List<JsonObject> trades = trades(request);
        int page = Math.max(1, request.intParam("page", 1));
        int size = Math.max(1, request.intParam("page_size", 10));
        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
        JsonArray list = new JsonArray();
        for (JsonObject trade : trades.subList(Math.min(trades.size(), (page - 1) * size), Math.min(trades.size(), page * size))) {
            JsonObject row = new JsonObject();
            row.add("name", trade.get("name"));
            row.add("type", trade.get("type"));
            row.addProperty("time", timeFormat.format(Instant.ofEpochSecond(trade.get("created_at").getAsLong())));
            row.addProperty("tips", String.format("%+.2f", trade.get("amount").getAsDouble()));
            row.add("is_paid", trade.get("is_paid"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageCount", (trades.size() + size - 1) / size);
        return Reply.ok(data);
    }

    /** Withdrawals the consultant has left today. */
    private static int withdrawalsLeft(List<JsonObject> trades) {
        int left = DAILY_WITHDRAWALS;
        for (JsonObject trade : trades) {
            if (trade.get("amount").getAsDouble() < 0 && day(trade).equals(LocalDate.now())) {
                left--;
            }
        }
        return Math.max(0, left);
    }

    private static String alipay(JsonObject account) {
        return account.has("alipay") ? account.get("alipay").getAsString() : "";
    }

    private Reply alipayAccount(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("account", alipay(request.account()));
        data.addProperty("number", withdrawalsLeft(trades(request)));
        return Reply.ok(data);
    }

    private Reply withdrawal(Request request) {
        JsonObject account = request.account();
        List<JsonObject> trades = trades(request);
        long amount;
        try {
            amount = cents(Double.parseDouble(request.param("amount").trim()));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (alipay(account).isEmpty()) {
            return Reply.fail(301, "您还没有绑定支付宝账号");
        }
        if (amount <= 0) {
            return Reply.fail(302, "请输入正确的提现金额");
        }
        if (withdrawalsLeft(trades) <= 0) {
            return Reply.fail(303, "今日提现已达上限");
        }
        if (amount > balance(trades)) {
            return Reply.fail(304, "提现金额超出余额，本次最多可转出" + balance(trades) / 100.0 + "元");
        }
        add(request.backend, account.get("mobile").getAsString(), -amount, "支付宝提现", "支付宝 " + alipay(account), "0");
        return Reply.ok("1");
    }
}
