/*
 * Holds a fixed, in-memory catalogue of radio stations together with the country, genre and
 * language option lists that filtering choices are drawn from. Every member is a read-only val on
 * a Kotlin object, so each list is built once, when the object is first accessed, and the same
 * instances are shared by all callers. Nothing here reads the network or changes state. The
 * station entries carry their own country, language and tag strings, while the three option lists
 * are separate literals. Neither is derived from the other, so they have to be kept consistent by
 * hand.
 */
package com.example.data

import com.example.data.model.Station

/**
 * Curated fallback station list, plus the country, genre and language options offered for filtering.
 */
object CuratedStations {
    /**
     * Entries are built with positional arguments in this order: a UUID-style id, display name,
     * stream URL, logo URL, country name, two-letter country code, language, tag string, codec
     * label and bitrate as an Int. Bitrates range from 40 to 320. Logo, tag, country and
     * country-code strings may be empty. Tags are usually comma-separated, but some Hungarian
     * entries separate them with spaces, so splitting only on commas yields one long tag for
     * those. Ids are distinct, but names and stream URLs are not. The first Hungarian entry and a
     * later one share a name and logo and differ only in stream format and bitrate, so anything
     * keyed by name or URL would merge entries. List order is the display order of the section
     * comments.
     */
    val STATIONS = listOf(
        // ---------------------------------------------------------
        // HUNGARY (COUNTRY: Magyarország)
        // ---------------------------------------------------------
        Station("962cc6df-0601-11e8-ae97-52543be04c81", "Dance Wave!", "https://dancewave.online/dance.mp3", "https://dancewave.online/dw_logo.png", "Magyarország", "HU", "Magyar", "club dance electronic house trance", "MP3", 128),
        Station("964be8b7-0601-11e8-ae97-52543be04c81", "Dance Wave Retro!", "https://dancewave.online/retrodance.mp3", "https://dancewave.online/dwr_logo.png", "Magyarország", "HU", "Magyar", "90s dance", "MP3", 128),
        Station("d00a8843-b483-4de5-94bc-31bda20e732a", "Rádió 1 - Budapest", "http://icast.connectmedia.hu/5201/live.mp3", "", "Magyarország", "HU", "Magyar", "", "MP3", 128),
        Station("960c0a73-0601-11e8-ae97-52543be04c81", "Kossuth Rádió", "http://mr-stream.mediaconnect.hu/4734/mr1.aac", "", "Magyarország", "HU", "Magyar", "duna média,news,public radio,talk", "AAC+", 96),
        Station("963787ad-0601-11e8-ae97-52543be04c81", "Mercy Rádió - Kabaré", "http://stream.mercyradio.eu/kabare.mp3", "http://mercyradio.eu/favicon.ico", "Magyarország", "HU", "Magyar", "comedy,talk", "MP3", 160),
        Station("960e7334-0601-11e8-ae97-52543be04c81", "Petőfi Rádió", "http://mr-stream.mediaconnect.hu/4737/mr2.aac", "", "Magyarország", "HU", "Magyar", "alternative,duna média,pop,public radio", "AAC+", 112),
        Station("bc910109-8c16-45dd-a337-83b631b51888", "Oxygen The 80s Hits", "https://oxygenmusic.hu:8443/oxygenthe80shits", "https://oxygenmusic.hu/logo192.png", "Magyarország", "HU", "Magyar", "80's,80s,classic hits", "MP3", 320),
        Station("98b22cd2-0ec8-4bb1-a5f6-f168de7548b5", "Retro Rádió", "https://icast.connectmedia.hu/5001/live.mp3", "https://retroradio.hu/wp-content/themes/retroradio/assets/dist/img/favicon/android-icon-192x192.png", "Magyarország", "HU", "Magyar", "pop,rock,retro,80s,90s,2000s", "MP3", 128),
        Station("96282505-0601-11e8-ae97-52543be04c81", "MegaDance Rádió", "http://megadanceradio.hopto.org:8000/livemega.mp3", "", "Magyarország", "HU", "Magyar", "", "MP3", 192),
        Station("122f7792-6b84-11ea-b1cf-52543be04c81", "Inforádió", "https://stream.infostart.hu/stream", "https://infostart.hu/images/apple-icon-120x120.png", "Magyarország", "HU", "Magyar", "news,talk", "MP3", 96),
        Station("961429cd-0601-11e8-ae97-52543be04c81", "Sláger FM", "http://92.61.114.159:7812/slagerfm256.mp3", "https://i.imgur.com/rku29tm.png", "Magyarország", "HU", "Magyar", "80s,90s,classic hits", "MP3", 256),
        Station("648b2abd-92a0-11e9-a605-52543be04c81", "Dance Wave!", "https://dancewave.online/dance.ogg", "https://dancewave.online/dw_logo.png", "Magyarország", "HU", "Magyar", "club dance electronic house trance", "OGG", 160),
        Station("9e077bed-f46f-4506-8237-c26be0538fdc", "Klubrádió 95,3", "https://a7.asurahosting.com:8160/radio.mp3", "https://www.klubradio.hu/static/frontend/imgs/KR-clean-logo.png", "Magyarország", "HU", "Magyar", "news", "MP3", 192),
        Station("960bec79-0601-11e8-ae97-52543be04c81", "Tilos Rádió", "http://stream.tilos.hu/tilos", "http://tilos.hu/favicon.ico", "Magyarország", "HU", "Magyar", "alternative,community radio,free radio,freeform,independent", "MP3", 256),
        Station("2a92a6fe-de99-48a5-a542-5c64626d3361", "Oxygen Magyar Zene", "https://oxygenmusic.hu:8443/oxygenmagyarzene", "", "Magyarország", "HU", "Magyar", "european,hungarian pop music,pop rock", "MP3", 320),
        Station("960c0cbf-0601-11e8-ae97-52543be04c81", "Best FM", "http://stream.webthings.hu:8000/fm95-x-128.mp3", "", "Magyarország", "HU", "Magyar", "pop,rock", "MP3", 128),
        Station("9628205d-0601-11e8-ae97-52543be04c81", "Poptarisznya", "http://adas.poptarisznya.hu:8200/live.mp3", "", "Magyarország", "HU", "Magyar", "classic hits", "MP3", 320),
        Station("0aa60a8b-1ad9-4d80-b407-a25c81475643", "Laza Rádió (OGG 320 Kbps)", "http://stream.lazaradio.com:8100/live.ogg", "", "Magyarország", "HU", "Magyar", "live,mix,retro", "OGG", 320),
        Station("962822c6-0601-11e8-ae97-52543be04c81", "Poptarisznya Oldies", "http://adas.poptarisznya.hu:8200/oldies.mp3", "", "Magyarország", "HU", "Magyar", "classic hits,oldies", "MP3", 192),
        Station("960c0804-0601-11e8-ae97-52543be04c81", "Dankó Rádió", "http://mr-stream.mediaconnect.hu/4747/mr7.aac", "", "Magyarország", "HU", "Magyar", "duna média,folk,operetta,public radio", "AAC+", 96),
        Station("c240655a-c086-49d7-a0c6-a1baf886c99f", "Oxygen Classic Rock", "https://oxygenmusic.hu:8443/oxygenclassicrock", "https://oxygenmusic.hu/logo192.png", "Magyarország", "HU", "Magyar", "classic rock,rock", "MP3", 320),
        Station("f80001ac-d2af-4678-98a6-9617da6e94bd", "Danubius Rádió", "http://stream.danubiusradio.hu/danubius_128k", "https://www.danubiusradio.hu/logo192.png", "Magyarország", "HU", "Magyar", "pop", "MP3", 96),
        Station("961d7d8c-0601-11e8-ae97-52543be04c81", "Bartók Rádió", "http://mr-stream.mediaconnect.hu/4742/mr3hq.mp3", "", "Magyarország", "HU", "Magyar", "classical,cultural,duna média,jazz,public radio", "MP3", 320),
        Station("c8d5fb09-82f5-11e9-aa30-52543be04c81", "Magic Disco Radio", "http://188.165.11.30:4420/live.mp3", "", "Magyarország", "HU", "Magyar", "euro disco,hi-nrg,italo disco", "MP3", 256),
        Station("96386e28-0601-11e8-ae97-52543be04c81", "Mercy Rádió - Mulatós", "http://stream.mercyradio.eu/mulatos.mp3", "http://mercyradio.eu/wp-content/uploads/2014/02/fredy-mediapartner.png", "Magyarország", "HU", "Magyar", "", "MP3", 160),
        Station("3f9ec178-8048-4c25-98e8-dc69766420fc", "Klubrádió - Zebrádió", "https://stream.zebradio.hu:8443/zebradio", "https://zebradio.klubradio.hu/static/frontend/icon/logo.png", "Magyarország", "HU", "Magyar", "", "MP3", 192),
        Station("ca77fe5c-3a5c-47f6-b643-587e7c045374", "Rádió 1", "https://icast.connectmedia.hu/5201/live.mp3", "", "Magyarország", "HU", "Magyar", "classical", "MP3", 128),
        Station("6d968ef2-f19a-4f1f-a21f-d226ffa72578", "SuperDj Radio", "http://stream.diazol.hu:35150/autodj", "", "Magyarország", "HU", "Magyar", "disco,dj", "MP3", 256),
        Station("4545787c-07b8-497f-9c42-43a2964d0551", "Oxygen Oldies", "https://oxygenmusic.hu:8443/oxygenoldies", "https://oxygenmusic.hu/logo192.png", "Magyarország", "HU", "Magyar", "classic hits,oldies", "MP3", 320),
        Station("9628590f-0601-11e8-ae97-52543be04c81", "Rádió 88 Retro", "http://stream1.radio88.hu:8300/;stream", "https://www.radio88.hu/wp-content/uploads/2020/04/cropped-r88logo-180x180.png", "Magyarország", "HU", "Magyar", "hits,retro", "AAC+", 160),

        // ---------------------------------------------------------
        // SLOVAKIA (COUNTRY: Szlovákia)
        // ---------------------------------------------------------
        Station("96121add-0601-11e8-ae97-52543be04c81", "Rádio Vlna", "http://stream.radiovlna.sk/vlna-hi.mp3", "http://cdn.radiovlna.sk/img/logo/apple-touch-icon.png?v=9", "Szlovákia", "SK", "Szlovák", "oldies", "MP3", 128),
        Station("960efe59-0601-11e8-ae97-52543be04c81", "Fun Radio", "http://stream.funradio.sk:8000/fun128.mp3", "http://cdn.funradio.sk/img/logo/apple-icon-120x120.png?v=2022-05-26-1422", "Szlovákia", "SK", "Szlovák", "pop", "MP3", 128),
        Station("960efc45-0601-11e8-ae97-52543be04c81", "SRo1 Rádio Slovensko", "http://live.slovakradio.sk:8000/Slovensko_128.mp3", "", "Szlovákia", "SK", "Szlovák", "news,public radio,rtvs,talk", "MP3", 128),
        Station("576e64fd-74ac-11ea-b1cf-52543be04c81", "Radio FM", "https://icecast.stv.livebox.sk/fm_128.mp3", "", "Szlovákia", "SK", "Szlovák", "alternative,local music,multicultural,world music", "MP3", 128),
        Station("b45002ed-3692-11e9-9b4e-52543be04c81", "SRo1 Rádio Slovensko (256k)", "http://live.slovakradio.sk:8000/Slovensko_256.mp3", "", "Szlovákia", "SK", "Szlovák", "", "MP3", 256),
        Station("960f000f-0601-11e8-ae97-52543be04c81", "Fun Radio Dance", "http://stream.funradio.sk:8000/dance128.mp3", "http://www.funradio.sk/favicon.ico", "Szlovákia", "SK", "Szlovák", "dance,eurodance,pop", "MP3", 128),
        Station("960f00de-0601-11e8-ae97-52543be04c81", "Fun Radio 80&90", "http://stream.funradio.sk:8000/80-90-128.mp3", "", "Szlovákia", "SK", "Szlovák", "", "MP3", 128),
        Station("3769c6d7-f6e2-11e8-a471-52543be04c81", "Rádio Maria Slovensko", "http://dreamsiteradiocp5.com:8012/streaming.mp3", "", "Szlovákia", "SK", "Szlovák", "", "AAC+", 40),
        Station("cb61763d-d635-4983-82c1-4a6a1e8ad17b", "Europa 2", "https://stream.bauermedia.sk/europa2.mp3", "https://www.europa2.sk/wp-content/uploads/2023/05/cropped-favicon-128x128.png?w=128&h=128", "Szlovákia", "SK", "Szlovák", "pop", "MP3", 128),
        Station("f75cc3d3-10eb-40e3-926a-a9030eae3bba", "Rádio Melody", "https://stream.bauermedia.sk/melody-hi.mp3", "", "Szlovákia", "SK", "Szlovák", "", "MP3", 128),
        Station("96164051-0601-11e8-ae97-52543be04c81", "SRo8 Rádio Litera", "http://icecast.stv.livebox.sk/litera_128.mp3", "", "Szlovákia", "SK", "Szlovák", "cultural,drama,literature,public radio,readings,rtvs,čítanie", "MP3", 128),
        Station("963a8583-0601-11e8-ae97-52543be04c81", "Rádio Lumen", "http://audio.lumen.sk:8000/live128.mp3", "https://www.lumen.sk/public/img/favicons/apple-icon-120x120.png", "Szlovákia", "SK", "Szlovák", "catholic,christian", "MP3", 128),
        Station("96121f0f-0601-11e8-ae97-52543be04c81", "SRo4 Rádio FM", "http://live.slovakradio.sk:8000/FM_256.mp3", "", "Szlovákia", "SK", "Szlovák", "alternative,indie,pop,public radio,rtvs,youth", "MP3", 256),
        Station("8586f9dc-278c-411b-89de-ba114db35c32", "Rádio Vlna CLASSIC ROCK", "http://stream.radiovlna.sk:8000/rock-hi.mp3", "", "Szlovákia", "SK", "Szlovák", "rock", "MP3", 128),
        Station("96252946-0601-11e8-ae97-52543be04c81", "SRo3: Rádio Devín", "http://icecast.stv.livebox.sk/devin_128.mp3", "", "Szlovákia", "SK", "Szlovák", "alternative,arts,classical,cultural,litera,public radio,rtvs", "MP3", 128),

        // ---------------------------------------------------------
        // CZECHIA (COUNTRY: Csehország)
        // ---------------------------------------------------------
        Station("96494925-0601-11e8-ae97-52543be04c81", "RFE/RL Radio Farda", "http://rfe21.akacast.akamaistream.net/7/751/437779/v1/ibb.akacast.akamaistream.net/rfe21", "http://www.radiofarda.com//Content/responsive/RFE/img/webApp/favicon.ico", "Csehország", "CZ", "persian", "music,news,persian,rfe-rl,talk", "MP3", 128),
        Station("964959cb-0601-11e8-ae97-52543be04c81", "Радио Свобода (Radio Svoboda, RFE/RL Russian, ch. 4)", "http://rfe04.akacast.akamaistream.net/7/509/437762/v1/ibb.akacast.akamaistream.net/rfe04.m3u", "http://www.svoboda.org/Content/responsive/RFE/img/top_logo_news.png", "Csehország", "CZ", "russian", "cultural,music,news,prague,rfe-rl,talk", "MP3", 128),
        Station("960ece9a-0601-11e8-ae97-52543be04c81", "Country Radio", "http://icecast2.play.cz:8000/country128aac", "http://www.countryradio.cz/assets/favicon/apple-touch-icon.png", "Csehország", "CZ", "Cseh", "country", "AAC", 128),
        Station("9d2b7b0b-f0cf-4c32-a1ce-bc6e964a7c1a", "Радио Свобода", "https://rfe-ingest.akamaized.net/hls/live/2035254/axia04/playlist.m3u8", "https://www.svoboda.org/content/responsive/rfe/img/webapp/ico-128x128.png", "Csehország", "CZ", "russian", "новости,политика,разговорное", "AAC", 140),
        Station("960ed37d-0601-11e8-ae97-52543be04c81", "Kiss 98 FM", "http://icecast2.play.cz:8000/kiss128aac", "", "Csehország", "CZ", "Cseh", "pop", "AAC", 128),
        Station("961d7ccb-0601-11e8-ae97-52543be04c81", "Radio Beat", "http://icecast2.play.cz/radiobeat128.mp3", "", "Csehország", "CZ", "Cseh", "classic rock,heavy metal,metal,rock", "MP3", 128),
        Station("9641d770-0601-11e8-ae97-52543be04c81", "Radio Čas Rock", "http://icecast6.play.cz/casrock128.mp3", "https://casrock.cz/wp-content/themes/frontheme/assets/img/favicon/apple-touch-icon-120x120.png?v002=", "Csehország", "CZ", "Cseh", "rock", "MP3", 128),
        Station("960ec4c7-0601-11e8-ae97-52543be04c81", "Rádio Blaník živé", "http://ice.abradio.cz/blanikfm128.mp3", "", "Csehország", "CZ", "Cseh", "", "MP3", 128),
        Station("960c2e1f-0601-11e8-ae97-52543be04c81", "ČRo Radiožurnál", "http://icecast8.play.cz/cro1-128.mp3", "", "Csehország", "CZ", "Cseh", "news,public radio,český rozhlas", "MP3", 128),
        Station("960ec633-0601-11e8-ae97-52543be04c81", "Radio Humor", "http://mp3stream4.abradio.cz:8000/humor128.mp3", "https://radia.cz/static/favicon.ico", "Csehország", "CZ", "Cseh", "humor", "MP3", 128),
        Station("d7415eb0-4f23-11e9-a4d7-52543be04c81", "Radio ROCK", "http://ice.abradio.cz/rockradio128.mp3", "", "Csehország", "CZ", "Cseh", "rock", "MP3", 128),
        Station("960d5c99-0601-11e8-ae97-52543be04c81", "Kiss Hady", "http://icecast8.play.cz/kisshady128.mp3", "", "Csehország", "CZ", "Cseh", "pop", "MP3", 128),
        Station("964e8c15-0601-11e8-ae97-52543be04c81", "Rádio Blaník CZ Webové rádio", "http://ice.abradio.cz/blanikcz128.mp3", "", "Csehország", "CZ", "Cseh", "", "MP3", 128),
        Station("960c2ef6-0601-11e8-ae97-52543be04c81", "ČRo Dvojka", "http://icecast6.play.cz/cro2-128.mp3", "https://dvojka.rozhlas.cz/sites/default/files/favicon_dvojka.ico", "Csehország", "CZ", "Cseh", "public radio,talk,český rozhlas", "MP3", 128),
        Station("960c2ab1-0601-11e8-ae97-52543be04c81", "Hitrádio Devadesátka", "http://ice.abradio.cz/hit90128.mp3", "https://radia.cz/media/images/0001/01/thumb_492_images_w200.png", "Csehország", "CZ", "Cseh", "90s,pop", "MP3", 128),

        // ---------------------------------------------------------
        // INTERNATIONAL
        // ---------------------------------------------------------
        Station("78012206-1aa1-11e9-a80b-52543be04c81", "MANGORADIO", "https://mangoradio.stream.laut.fm/mangoradio", "https://mangoradio.de/wp-content/uploads/cropped-Logo-192x192.webp", "Németország", "DE", "english,german", "music,variety", "MP3", 128),
        Station("f592bcd7-c052-11e9-8502-52543be04c81", "REYFM - #original", "https://listen.reyfm.de/original_192kbps.mp3", "https://www.reyfm.de/icon.png", "", "", "Angol", "#original,fm,rey,reyfm", "MP3", 192),
        Station("9617a958-0601-11e8-ae97-52543be04c81", "Radio Paradise Main Mix (EU) 320k AAC", "http://stream-uk1.radioparadise.com/aac-320", "https://radioparadise.com/apple-touch-icon.png", "Egyesült Államok", "US", "english", "california,eclectic,free,internet,non-commercial,paradise,radio", "AAC", 320),
        Station("d1a54d2e-623e-4970-ab11-35f7b56c5ec3", "Classic Vinyl HD", "https://icecast.walmradio.com:8443/classic", "https://icecast.walmradio.com:8443/classic.jpg", "Egyesült Államok", "US", "english", "1930,1940,1950,1960,beautiful music,big band,classic hits,crooners,easy,easy listening,hd,jazz,light orchestral,lounge,oldies,orchestral,otr,relaxation,strings,swing,unwind,walm", "MP3", 320),
        Station("ea8059be-d119-4de3-b27b-0d9bd6aedb17", "Adroit Jazz Underground", "https://icecast.walmradio.com:8443/jazz", "https://icecast.walmradio.com:8443/jazz.jpg", "Egyesült Államok", "US", "english", "avant-garde,bebop,big band,bop,combos,contemporary,contemporary jazz,cool,cool jazz,free jazz,fusion,hard bop,hd,mainstream,mainstream jazz,modern,modern big band,post-bop,straight-ahead,walm,west coast", "MP3", 320),
        Station("6eff3484-4ab4-4d36-bf27-9172c5aac15c", "Christmas Vinyl HD", "https://icecast.walmradio.com:8443/christmas", "https://icecast.walmradio.com:8443/christmas.png", "Egyesült Államok", "US", "english", "christian,christmas,easy listening,hd,holiday,otr,seasonal,vintage,vinyl,walm", "MP3", 320),
        Station("348dfc58-ce8c-413b-b264-0384f816344b", "WALM HD", "https://icecast.walmradio.com:8443/walm", "https://icecast.walmradio.com:8443/walm.jpg", "Egyesült Államok", "US", "english", "christian,christian music,contemporary christian,jesus", "MP3", 320),
        Station("98adecf7-2683-4408-9be7-02d3f9098eb8", "BBC World Service", "http://stream.live.vc.bbcmedia.co.uk/bbc_world_service", "http://cdn-profiles.tunein.com/s24948/images/logoq.jpg?t=1", "Egyesült Királyság", "GB", "english", "news,talk", "MP3", 56),
        Station("313046e3-b203-4b9d-bc3e-393da7d97126", "WALM - Old Time Radio", "https://icecast.walmradio.com:8443/otr", "https://icecast.walmradio.com:8443/otr.jpg", "Egyesült Államok", "US", "english", "78,78-rpm,78rpm,classic,comedy,drama,easy listening,musical,mystery,old time radio,otr,sci-fi,v-disc,vintage,walm", "MP3", 64),
        Station("c3357cf1-5108-11ea-b877-52543be04c81", "Iran International", "https://radio.iraninternational.app/iintl_c", "", "", "", "persian", "news", "MP3", 128),
        Station("64bb1467-2585-4454-a96f-34cfbc864d41", "WALM 2 HD", "https://icecast.walmradio.com:8443/walm2", "https://icecast.walmradio.com:8443/walm.jpg", "Egyesült Államok", "US", "english", "choral,christian,christian music,classical music,hymns,orchestral,talk,talk radio,traditional christian", "MP3", 320),
        Station("5c6c092b-2b8b-4ac1-a8d0-090f87037fd9", "iraninternational", "https://radio.iraninternational.app/iintl_c", "https://iranintl.com/favicon.ico", "Islamic Republic Of Iran", "IR", "persian", "iran,news,persian", "MP3", 128),
        Station("1cfb151d-a341-11e9-a787-52543be04c81", "France Info", "http://direct.franceinfo.fr/live/franceinfo-midfi.mp3", "https://www.francetvinfo.fr/assets/common/images/pwa/ios/120-5487caf3.png", "Franciaország", "FR", "french", "", "MP3", 128),
        Station("d28420a4-eccf-47a2-ace1-088c7e7cb7e0", "101 SMOOTH JAZZ", "http://jking.cdnstream1.com/b22139_128mp3", "http://101smoothjazz.com/favicon.ico", "Egyesült Államok", "US", "english", "easy listening,jazz,smooth jazz", "MP3", 192),

        // ---------------------------------------------------------
        // INTERNATIONAL (CONTINUED)
        // ---------------------------------------------------------
        Station("960c2914-0601-11e8-ae97-52543be04c81", "RFI Afrique", "http://live02.rfi.fr/rfiafrique-64.mp3", "http://www.rfi.fr/apple-touch-icon.png", "Franciaország", "FR", "french", "africa,news", "MP3", 64),
        Station("9616a843-0601-11e8-ae97-52543be04c81", "Mosaique FM", "http://radio.mosaiquefm.net:8000/mosalive", "", "Tunisia", "TN", "arabic", "", "MP3", 90),
        Station("7a3a3989-8f26-44f7-9ae5-fa91e5cf4f9d", "RMC FR", "https://audio.bfmtv.com/rmcradio_128.mp3", "https://i1.wp.com/www.mediasportif.fr/wp-content/uploads/2014/05/Radio-RMC.jpg", "Franciaország", "FR", "french", "france,info,sport,talk", "MP3", 128),
        Station("2ce23ee2-95c5-407d-9df8-54c3cdde2825", "Adroit Jazz Underground HD Opus", "https://icecast.walmradio.com:8443/jazz_opus", "https://icecast.walmradio.com:8443/jazz.jpg", "Egyesült Államok", "US", "english", "avant-garde,bebop,big band,bop,combos,contemporary,contemporary jazz,cool,cool jazz,free jazz,fusion,hard bop,hd,mainstream,mainstream jazz,modern,modern big band,opus,post-bop,straight-ahead,walm,west coast", "OGG", 192),
        Station("b6eedfc6-4a4b-4899-852f-03dd833f1f1b", "\u0627\u06cc\u0631\u0627\u0646\u200e  Radio Liberty (Iran) (official stream)", "https://stream.radiojar.com/cp13r2cpn3quv", "https://www.radiofarda.com/content/responsive/rfe/img/webapp/ico-128x128.png", "Islamic Republic Of Iran", "IR", "irani,iranian", "", "MP3", 128),
        Station("dcb4d366-5b06-4f4d-a5cb-0b81d1c09521", "parsa", "http://parsa.icdndhcp.com:18000/stream", "https://lh5.googleusercontent.com/proxy/25PMsUBa3Z6So8cdvAyZT7_93NyV26cJNuTTDY4xk6aJU1lcKPByf2C7o2HbrGrv-QxPvbI3dio2D39zYlgi1v6nLg", "Islamic Republic Of Iran", "IR", "Angol", "classical", "MP3", 64),
        Station("b96225b2-8536-4b9b-8add-03582fd2e6a2", "WALM 2 HD Opus", "https://icecast.walmradio.com:8443/walm2_opus", "https://icecast.walmradio.com:8443/walm.jpg", "Egyesült Államok", "US", "english", "choral,christian,christian music,classical music,hymns,opus,orchestral,talk,talk radio,traditional christian", "OGG", 192),
        Station("24e3676a-8de5-474c-8ed2-288fbb66d447", "Christmas Vinyl HD Opus", "https://icecast.walmradio.com:8443/christmas_opus", "https://icecast.walmradio.com:8443/christmas.jpg", "Egyesült Államok", "US", "english", "christian,christmas,easy listening,hd,holiday,opus,otr,seasonal,vintage,vinyl,walm", "OGG", 192),
        Station("96102c22-0601-11e8-ae97-52543be04c81", "Jazz Radio Blues", "http://jazzblues.ice.infomaniak.ch/jazzblues-high.mp3", "https://www.jazzradio.fr/apple-touch-icon-120x120.png", "Franciaország", "FR", "french", "blues,jazz", "MP3", 128)
    )

    /**
     * Country names are compared as literal strings, and they use the same spelling and language
     * as the country field of the stations above. Seven of these fourteen names, from the fourth
     * to last entry on, appear on no station here, so filtering the curated list by one of them
     * finds nothing. Stations whose country is spelled differently, or left empty, match no option
     * at all. For example, the Tunisian entry and the two entries with an empty country can never
     * be reached through this list. Adding a country therefore does not add stations; the station
     * entries themselves must carry the same exact string.
     */
    val COUNTRIES = listOf(
        "Magyarország",
        "Szlovákia",
        "Csehország",
        "Egyesült Államok",
        "Egyesült Királyság",
        "Németország",
        "Ausztria",
        "Franciaország",
        "Olaszország",
        "Spanyolország",
        "Svájc",
        "Lengyelország",
        "Románia",
        "Hollandia"
    )

    /**
     * These are capitalised display labels rather than values copied from station data. Station
     * tags are lowercase free text, so a label can only match by substring or case-insensitive
     * comparison. "Pop" matches the tag "pop" only if case is ignored. Other labels, such as
     * "Dance / Electro" with its slash and spaces, occur verbatim in no tag string above. How a
     * label maps to tags depends on the code that consumes this list. Changing a label's spelling
     * can silently change which stations it finds, while reordering the labels only changes the
     * order in which the options are offered.
     */
    val GENRES = listOf(
        "Pop", "Rock", "Retro", "Dance / Electro", "Hírek", "Jazz", "Klasszikus", "Chillout", "Country", "Metal"
    )

    /**
     * Only the first four labels appear verbatim as a station language. The last four match no
     * entry exactly. Station language fields mix these labels with lowercase English words and
     * comma-joined pairs such as "english,german". Under exact comparison, "Angol" finds just the
     * two international entries that store it. It misses the many entries whose language is
     * "english", and entries stored as "french", "persian", "russian" or "arabic" are reachable
     * through no option. Keep this list and the station language strings in the same form, or
     * normalise both sides before comparing.
     */
    val LANGUAGES = listOf(
        "Magyar", "Szlovák", "Cseh", "Angol", "Német", "Francia", "Olasz", "Spanyol"
    )
}
