/*
 * Holds ordered lists of image-loading components (mappers, keyers, fetcher factories, decoders
 * and interceptors) and resolves data against them in registration order. A registry is not
 * changed after construction. To add components, copy it into a Builder with newBuilder, append,
 * and call build. map rewrites the input step by step, and key returns the first non-null cache
 * key. The find methods return the first factory that yields a component together with its index,
 * so a caller can resume the search after it.
 */
package registry

import coil.decode.Decoder
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.key.Keyer
import coil.map.Mapper
import coil.request.Options
import coil.util.toImmutableList

class ComponentRegistry {
    private val decoders: List<Decoder.Factory>
    private val fetcherFactories: List<Pair<Fetcher.Factory<Any>, Class<Any>>>
    private val keyers: List<Pair<Keyer<Any>, Class<Any>>>
    private val mappers: List<Pair<Mapper<Any, *>, Class<Any>>>
    private val interceptors: List<Any>

    /**
     * Starts with no components, so map returns its input unchanged and key and both find methods
     * return null.
     */
    constructor() {
        this.decoders = emptyList()
        this.mappers = emptyList()
        this.keyers = emptyList()
        this.fetcherFactories = emptyList()
        this.interceptors = emptyList()
    }

    private constructor(
        interceptors: List<Any>,
        mappers: List<Pair<Mapper<Any, *>, Class<Any>>>,
        keyers: List<Pair<Keyer<Any>, Class<Any>>>,
        fetcherFactories: List<Pair<Fetcher.Factory<Any>, Class<Any>>>,
        decoders: List<Decoder.Factory>
    ) {
        this.decoders = decoders
        this.mappers = mappers
        this.keyers = keyers
        this.fetcherFactories = fetcherFactories
        this.interceptors = interceptors
    }

    fun getDecoders(): List<Decoder.Factory> {
        return this.decoders
    }

    fun getFetcherFactories(): List<Pair<Fetcher.Factory<Any>, Class<Any>>> {
        return this.fetcherFactories
    }

    fun getKeyers(): List<Pair<Keyer<Any>, Class<Any>>> {
        return this.keyers
    }

    fun getMappers(): List<Pair<Mapper<Any, *>, Class<Any>>> {
        return this.mappers
    }

    fun getInterceptors(): List<Any> {
        return this.interceptors
    }

    /**
     * Tries keyers in registration order and skips those whose registered class is not a supertype
     * of the data's class. The first non-null key wins; null means no keyer produced one.
     */
    fun key(data: Any, options: Options): String? {
        for ((keyer, type) in this.keyers) {
            if (type.isAssignableFrom(data.javaClass)) {
                val key = keyer.key(data, options)
                if (key != null) {
                    return key
                }
            }
        }
        return null
    }

    /**
     * Applies every matching mapper in turn, each checked against the current mapped value rather
     * than the original, so outputs chain. Example: with mappers A→B then B→C registered in that
     * order, an input of type A ends as C. A mapper that returns null leaves the value as it was.
     */
    fun map(data: Any, options: Options): Any {
        var mappedData = data
        for ((mapper, type) in this.mappers) {
            if (type.isAssignableFrom(mappedData.javaClass)) {
                mapper.map(mappedData, options)?.let { mappedData = it }
            }
        }
        return mappedData
    }

    /**
     * The Builder starts with this registry's components in the same order; this registry itself
     * is left unchanged.
     */
    fun newBuilder(): Builder {
        return Builder(this)
    }

    class Builder private constructor(
        private val interceptors: MutableList<Any>,
        private val mappers: MutableList<Pair<Mapper<Any, *>, Class<Any>>>,
        private val keyers: MutableList<Pair<Keyer<Any>, Class<Any>>>,
        val fetcherFactories: MutableList<Pair<Fetcher.Factory<Any>, Class<Any>>>,
        val decoders: MutableList<Decoder.Factory>
    ) {
        constructor() : this(mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf())

        constructor(registry: ComponentRegistry) : this() {
            interceptors += registry.getInterceptors()
            mappers += registry.getMappers()
            keyers += registry.getKeyers()
            fetcherFactories += registry.getFetcherFactories()
            decoders += registry.getDecoders()
        }

        fun addDecoder(factory: Decoder.Factory): Builder {
            decoders += factory
            return this
        }

        fun addFetcherFactory(factory: Fetcher.Factory<Any>, type: Class<Any>): Builder {
            fetcherFactories += factory to type
            return this
        }

        fun addKeyer(keyer: Keyer<Any>, type: Class<Any>): Builder {
            keyers += keyer to type
            return this
        }

        fun addMapper(mapper: Mapper<Any, *>, type: Class<Any>): Builder {
            mappers += mapper to type
            return this
        }

        fun build(): ComponentRegistry {
            return ComponentRegistry(
                interceptors.toImmutableList(),
                mappers.toImmutableList(),
                keyers.toImmutableList(),
                fetcherFactories.toImmutableList(),
                decoders.toImmutableList()
            )
        }
    }

    /**
     * Scans decoder factories from startIndex. The first whose create returns non-null wins, and
     * its index is returned, so passing that index plus one continues past it. A startIndex at or
     * past the end gives null.
     */
    fun findDecoder(
        result: SourceResult,
        options: Options,
        imageLoader: ImageLoader,
        startIndex: Int
    ): Pair<Decoder, Int>? {
        for (i in startIndex until this.decoders.size) {
            this.decoders[i].create(result, options, imageLoader)?.let { decoder ->
                return (decoder to i)
            }
        }
        return null
    }

    /**
     * Same scan as findDecoder, except that a factory is only asked when its registered class
     * accepts the data's runtime class.
     */
    fun findFetcherFactory(
        data: Any,
        options: Options,
        imageLoader: ImageLoader,
        startIndex: Int
    ): Pair<Fetcher, Int>? {
        for (i in startIndex until this.fetcherFactories.size) {
            val (factory, type) = this.fetcherFactories[i]
            if (type.isAssignableFrom(data.javaClass)) {
                factory.create(data, options, imageLoader)?.let { fetcher -> return (fetcher to i) }
            }
        }
        return null
    }
}
