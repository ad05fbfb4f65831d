// The helper functions a proxy auto-configuration (PAC) file may call. EMRSRuntimeManager appends
// this file to the PAC file and runs both in the "js" script engine before calling FindProxyForURL.

function isPlainHostName(host) {
    return host.indexOf(".") < 0;
}

function dnsDomainIs(host, domain) {
    return host.length >= domain.length && host.substring(host.length - domain.length) == domain;
}

function localHostOrDomainIs(host, hostdom) {
    return host == hostdom || (isPlainHostName(host) && hostdom.indexOf(host + ".") == 0);
}

function dnsResolve(host) {
    try {
        return String(Java.type("java.net.InetAddress").getByName(host).getHostAddress());
    } catch (e) {
        return null;
    }
}

function isResolvable(host) {
    return dnsResolve(host) != null;
}

function myIpAddress() {
    try {
        return String(Java.type("java.net.InetAddress").getLocalHost().getHostAddress());
    } catch (e) {
        return "127.0.0.1";
    }
}

function pacAddressToNumber(address) {
    var parts = address.split(".");
    if (parts.length != 4) {
        return null;
    }
    var value = 0;
    for (var i = 0; i < 4; i++) {
        var part = parseInt(parts[i], 10);
        if (isNaN(part) || part < 0 || part > 255) {
            return null;
        }
        value = value * 256 + part;
    }
    return value;
}

function isInNet(host, pattern, mask) {
    var address = /^\d+\.\d+\.\d+\.\d+$/.test(host) ? host : dnsResolve(host);
    if (address == null) {
        return false;
    }
    var a = pacAddressToNumber(address), p = pacAddressToNumber(pattern), m = pacAddressToNumber(mask);
    if (a == null || p == null || m == null) {
        return false;
    }
    for (var bit = 4294967296 / 2; bit >= 1; bit /= 2) {
        var maskBit = Math.floor(m / bit) % 2;
        if (maskBit == 1 && Math.floor(a / bit) % 2 != Math.floor(p / bit) % 2) {
            return false;
        }
    }
    return true;
}

function dnsDomainLevels(host) {
    return host.split(".").length - 1;
}

function shExpMatch(str, shexp) {
    var pattern = shexp.replace(/[.+^${}()|[\]\\]/g, "\\$&").replace(/\*/g, ".*").replace(/\?/g, ".");
    return new RegExp("^" + pattern + "$").test(str);
}

function pacNow(args) {
    var date = new Date();
    var gmt = args.length > 0 && args[args.length - 1] == "GMT";
    return {
        day: gmt ? date.getUTCDay() : date.getDay(),
        date: gmt ? date.getUTCDate() : date.getDate(),
        month: gmt ? date.getUTCMonth() : date.getMonth(),
        year: gmt ? date.getUTCFullYear() : date.getFullYear(),
        seconds: gmt ? date.getUTCHours() * 3600 + date.getUTCMinutes() * 60 + date.getUTCSeconds()
                     : date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds(),
        gmt: gmt
    };
}

function pacInRange(value, low, high) {
    return low <= high ? (value >= low && value <= high) : (value >= low || value <= high);
}

function weekdayRange(wd1, wd2, gmt) {
    var days = ["SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"];
    var now = pacNow(arguments);
    var first = days.indexOf(wd1);
    var last = (wd2 === undefined || wd2 == "GMT") ? first : days.indexOf(wd2);
    return pacInRange(now.day, first, last);
}

function dateRange() {
    var months = ["JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"];
    var now = pacNow(arguments);
    var args = [];
    for (var i = 0; i < arguments.length; i++) {
        if (arguments[i] != "GMT") {
            args.push(arguments[i]);
        }
    }
    function valueOf(arg) {
        if (months.indexOf(arg) >= 0) {
            return { kind: "month", value: months.indexOf(arg) };
        }
        return arg > 31 ? { kind: "year", value: arg } : { kind: "date", value: arg };
    }
    function current(kind) {
        return kind == "month" ? now.month : (kind == "year" ? now.year : now.date);
    }
    var first = valueOf(args[0]);
    if (args.length == 1) {
        return current(first.kind) == first.value;
    }
    var last = valueOf(args[args.length - 1]);
    return pacInRange(current(first.kind), first.value, last.value);
}

function timeRange() {
    var now = pacNow(arguments);
    var args = [];
    for (var i = 0; i < arguments.length; i++) {
        if (arguments[i] != "GMT") {
            args.push(arguments[i]);
        }
    }
    if (args.length == 1) {
        return Math.floor(now.seconds / 3600) == args[0];
    }
    if (args.length == 2) {
        return pacInRange(Math.floor(now.seconds / 3600), args[0], args[1] - 1);
    }
    if (args.length == 4) {
        return pacInRange(now.seconds, args[0] * 3600 + args[1] * 60, args[2] * 3600 + args[3] * 60 - 1);
    }
    return pacInRange(now.seconds, args[0] * 3600 + args[1] * 60 + args[2], args[3] * 3600 + args[4] * 60 + args[5]);
}
