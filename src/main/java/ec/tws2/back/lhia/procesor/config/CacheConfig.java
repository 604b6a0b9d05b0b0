/*
 * Registers an in-memory Spring cache manager with a single cache, "promptsJA", which
 * SeccionDocumentoDAO uses to keep the result of findAll between calls.
 */
package ec.tws2.back.lhia.procesor.config;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfig {
	@Bean
    public CacheManager getCache() {
        return new ConcurrentMapCacheManager("promptsJA");
    }
}
