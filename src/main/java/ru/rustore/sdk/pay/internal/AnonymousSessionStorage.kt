package ru.rustore.sdk.pay.internal

// The dependencies are only taken by the constructor and are not kept.
internal class AnonymousSessionStorage(
    anonymousSessionInfoDataSource: AnonymousSessionInfoDataSource,
    cachedAnonymousSessionDataSource: AuthorizedSessionStore,
    localUserIdDataSource: LocalUserIdDataSource,
    encryptor: Encryptor
)
