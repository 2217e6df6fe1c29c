package com.raltevio.elink.config

class DomainConfig {
    /**
     * Compared by value: two DomainUrl instances are equal when both emq and http match, and
     * hashCode mixes the same two fields, so equal instances hash alike.
     */
    class DomainUrl(val emq: String, val http: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DomainUrl) return false
            return emq == other.emq && http == other.http
        }

        override fun hashCode(): Int {
            var result = emq.hashCode()
            result = 31 * result + http.hashCode()
            return result
        }

        override fun toString(): String {
            return "DomainUrl(emq=$emq, http=$http)"
        }

    }

    companion object {
        /**
         * 开发环境
         */
        val devDomain = DomainUrl(
            "tcp://10.112.36.194:1883",
            "http://dev.example"
        )

        /**
         * 生产环境
         */
        val prodDomain = DomainUrl(
            "tcp://broker.example:1883",
            "https://service.example"
        )
        /**
         * A mutable global that starts as prodDomain; it can be reassigned to devDomain or to any
         * other DomainUrl at runtime.
         */
        var currentDomain = prodDomain

        /**
         * The feedback server's base URL; RetrofitClient.initRetrofit() reads it.
         */
        var feedbackUrl = "https://feedback.example"
    }

}
