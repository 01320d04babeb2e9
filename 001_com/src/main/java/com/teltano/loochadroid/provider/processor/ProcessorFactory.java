/*
 * Maps processor interfaces to implementation classes and hands out one lazily built instance per
 * requested class from an LRU cache. The constructor fills the registry through
 * registerProcessors; subclasses can override that method and getCacheSize. setInstance must
 * install a factory before any lookup, because every static getter goes through that instance.
 * FriendProcessor and FriendSyncProcessor map to the same implementation class, yet each gets its
 * own cached instance, because the cache key is the requested class.
 */
package com.teltano.loochadroid.provider.processor;

import android.support.v4.util.LruCache;

import com.teltano.loochadroid.provider.processor.chat.ChatPlaceholderProcessor;
import com.teltano.loochadroid.provider.processor.chat.CloudUserProcessor;
import com.teltano.loochadroid.provider.processor.chat.ConversationProcessor;
import com.teltano.loochadroid.provider.processor.chat.EmojiHistoryProcessor;
import com.teltano.loochadroid.provider.processor.chat.EmojiPanelProcessor;
import com.teltano.loochadroid.provider.processor.chat.EmojiStoreProcessor;
import com.teltano.loochadroid.provider.processor.chat.FailJobStore;
import com.teltano.loochadroid.provider.processor.chat.FunctionStatisticProcessor;
import com.teltano.loochadroid.provider.processor.chat.PageFileCache;
import com.teltano.loochadroid.provider.processor.chat.PersonalMessageProcessorImpl;
import com.teltano.loochadroid.provider.processor.chat.SpaceCommentProcessor;
import com.teltano.loochadroid.provider.processor.chat.SyncFileProcessor;
import com.teltano.loochadroid.provider.processor.chat.UniverseDataOperationsImpl;
import com.teltano.loochadroid.provider.processor.chat.UserProcessor;
import com.teltano.loochadroid.provider.processor.chat.VerifiedUserProcessor;

import java.lang.reflect.Modifier;
import java.util.Hashtable;

public class ProcessorFactory {

    private static ProcessorFactory instance;
    /**
     * Maps an interface to its implementation class. It is filled by registerProcessors during
     * construction.
     */
    private Hashtable<Class<?>, Class<?>> processorRegistry;
    /**
     * Keyed by the class the caller asked for, not by the implementation class.
     */
    private LruCache<Class<?>, Object> processorCache;

    public ProcessorFactory() {
        processorRegistry = new Hashtable<Class<?>, Class<?>>();
        // Called from the constructor, before a subclass's field initializers have run, so an
        // override must not depend on the subclass's own instance fields. The same holds for
        // registerProcessors below.
        processorCache = new LruCache<Class<?>, Object>(getCacheSize());
        registerProcessors();
    }

    protected void registerProcessor(Class<?> intrfc, Class<?> implClass) {
        // A later registration for the same interface replaces the earlier one.
        processorRegistry.put(intrfc, implClass);
    }

    /**
     * 22 equals the number of default registrations, so none of them is evicted. A subclass that
     * registers more should raise this. An evicted processor is rebuilt on next use, so processors
     * must not rely on being created once.
     */
    protected int getCacheSize() {
        return 22;
    }

    protected void registerProcessors() {
        registerProcessor(FriendProcessor.class, com.teltano.loochadroid.provider.processor.chat.FriendProcessor.class);
        registerProcessor(FriendSyncProcessor.class, com.teltano.loochadroid.provider.processor.chat.FriendProcessor.class);
        registerProcessor(PersonalMessageProcessor.class, PersonalMessageProcessorImpl.class);
        registerProcessor(ClientFuncNewProcessor.class, FunctionStatisticProcessor.class);
        registerProcessor(UserActiveProcessor.class, CloudUserProcessor.class);
        registerProcessor(UniverseDataProcessor.class, UniverseDataOperationsImpl.class);
        registerProcessor(ChatRoomCacheProcessor.class, ConversationProcessor.class);
        registerProcessor(GpChatProcessor.class, com.teltano.loochadroid.provider.processor.chat.GpChatProcessor.class);
        registerProcessor(SpaceMessageProcessor.class, com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor.class);
        registerProcessor(CommentSyncProcessor.class, SpaceCommentProcessor.class);
        registerProcessor(FailJobProcessor.class, FailJobStore.class);
        registerProcessor(EmojisDetailProcessor.class, com.teltano.loochadroid.provider.processor.chat.EmojisDetailProcessor.class);
        registerProcessor(EmojiSyncProcessor.class, EmojiHistoryProcessor.class);
        registerProcessor(CacheEmojiProcessor.class, EmojiStoreProcessor.class);
        registerProcessor(EmojiPanelService.class, EmojiPanelProcessor.class);
        registerProcessor(StringStoreProcessor.class, PageFileCache.class);
        registerProcessor(UserEntityProcessor.class, VerifiedUserProcessor.class);
        registerProcessor(CacheFileProcessor.class, SyncFileProcessor.class);
        registerProcessor(AccountProcessor.class, UserProcessor.class);
        registerProcessor(GenericProcessor.class, ChatPlaceholderProcessor.class);
        registerProcessor(UserEmotionProcessor.class, com.teltano.loochadroid.provider.processor.chat.UserEmotionProcessor.class);
        registerProcessor(RemoteOperations.class, com.teltano.loochadroid.provider.processor.account.RemoteProcessor.class);

    }

    /**
     * After replacement, lookups use the new factory's registry and cache, and processors built by
     * the old factory are not returned again.
     */
    static public void setInstance(ProcessorFactory processorFactory) {
        instance = processorFactory;
    }

    static private ProcessorFactory getInstance() {
        return instance;
    }

    private LruCache<Class<?>, Object> getProcessorCache() {
        return processorCache;
    }

    private Hashtable<Class<?>, Class<?>> getProcessorRegistry() {
        return processorRegistry;
    }

    /**
     * Synchronized on the class, so two threads cannot each build an instance for the same
     * interface. Implementations are built with their no-arg constructor; a concrete class that
     * no registration names is its own implementation.
     */
    static public synchronized <PROCESSOR> PROCESSOR getProcessor(Class<PROCESSOR> clss) {
        // getInstance() is the static factory; if setInstance has not run, this dereference throws
        // NullPointerException.
        PROCESSOR processor = (PROCESSOR) getInstance().getProcessorCache().get(clss);
        if (processor == null) {
            Class<?> implClass = getInstance().getProcessorRegistry().get(clss);
            // Callers must ask for a registered interface or a concrete class with an accessible
            // no-arg constructor. For an unregistered interface or abstract class, implClass stays
            // null and the next call throws NullPointerException out of this method.
            if (implClass == null && !clss.isInterface() && !Modifier.isAbstract(clss.getModifiers())) {
                implClass = clss;
            }
            try {
                // If construction fails with InstantiationException or IllegalAccessException, the
                // error is logged, nothing is cached and null is returned, so the next call tries
                // again.
                processor = (PROCESSOR) implClass.newInstance();
                getInstance().getProcessorCache().put(clss, processor);

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return processor;
    }

    /**
     * The same lookup as getProcessor, under the names the callers use.
     */
    static public <PROCESSOR> PROCESSOR get(Class<PROCESSOR> clss) {
        return getProcessor(clss);
    }

    static public <PROCESSOR> PROCESSOR create(Class<PROCESSOR> clss) {
        return getProcessor(clss);
    }

    static public <PROCESSOR> PROCESSOR getInstance(Class<PROCESSOR> clss) {
        return getProcessor(clss);
    }
}
