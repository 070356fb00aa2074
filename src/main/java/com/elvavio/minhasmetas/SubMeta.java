package com.elvavio.minhasmetas;

import android.content.Context;

import java.util.List;

/**
 * Data holder for a sub-goal (a row of tb_submeta), plus static helpers. Each helper opens a new
 * BD for the single operation it performs.
 */
public class SubMeta {
    // Identificador da submeta
    private int    id              = 0;

    // Identificador da meta a que esta submeta pertence (0 enquanto a meta não foi salva)
    private int    id_meta         = 0;

    // Nome ou título da submeta
    private String nome            = "";

    // Anotações sobre a submeta
    private String anotacoes       = "";

    // Peso da submeta no progresso da meta
    private int    peso            = 1;

    // Prazo final para conclusão desta submeta
    private long   prazo           = System.currentTimeMillis();

    // Posição da submeta na lista da meta
    private int    posicao         = 0;

    // Indicador (0 ou 1) para saber se as anotações estão visíveis
    private int    expandido       = 0;

    // Indicador (0 ou 1) para saber se esta submeta foi concluída
    private int    concluido       = 0;

    /**
     * Métodos Getter e Setter
     *
     * Métodos para setar e recuperar os dados
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_meta() {
        return id_meta;
    }

    public void setId_meta(int id_meta) {
        this.id_meta = id_meta;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getAnotacoes() {
        return anotacoes;
    }

    public void setAnotacoes(String anotacoes) {
        this.anotacoes = anotacoes;
    }

    public int getPeso() {
        return peso;
    }

    public void setPeso(int peso) {
        this.peso = peso;
    }

    public long getPrazo() {
        return prazo;
    }

    public void setPrazo(long prazo) {
        this.prazo = prazo;
    }

    public int getPosicao() {
        return posicao;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }

    /**
     * Returns the 0/1 flag as an int, not a boolean.
     */
    public int getExpandido() {
        return expandido;
    }

    public void setExpandido(int expandido) {
        this.expandido = expandido;
    }

    /**
     * Returns the 0/1 flag as an int, not a boolean.
     */
    public int getConcluido() {
        return concluido;
    }

    public void setConcluido(int concluido) {
        this.concluido = concluido;
    }

    /**
     * Método getListaSubmetas
     *
     * Este método é utilizado para recuperar as submetas de uma meta,
     * na ordem da coluna posicao
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param id_meta (Meta pela qual se pretende recuperar as submetas)
     * @return lstSubMeta (Lista com as submetas da meta referida)
     */
    public static List<SubMeta> getListaSubmetas(Context context, int id_meta) {
        BD banco = new BD(context);
        List<SubMeta> lstSubMeta = banco.readSubMeta(id_meta);
        return lstSubMeta;
    }

    /**
     * Método insereSubMeta
     *
     * Este método é utilizado para incluir uma nova submeta no banco de dados
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param subMeta (Objeto com os dados da submeta; seu id não é alterado)
     */
    public static void insereSubMeta(Context context, SubMeta subMeta) {
        BD bd = new BD(context);
        bd.insertSubMeta(subMeta);
    }

    /**
     * Método atualizaSubMeta
     *
     * Este método é utilizado para salvar os dados de uma submeta já
     * gravada, localizada pelo seu id
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param subMeta (Objeto com os dados da submeta)
     */
    public static void atualizaSubMeta(Context context, SubMeta subMeta) {
        BD bd = new BD(context);
        bd.updateSubMeta(subMeta);
    }

    /**
     * Método excluiSubMeta
     *
     * Este método serve para fazer a exclusão permanente de uma submeta
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param subMeta (Objeto da submeta a ser excluída)
     */
    public static void excluiSubMeta(Context context, SubMeta subMeta) {
        BD bd = new BD(context);
        bd.deleteSubMeta(subMeta);
    }

    /**
     * Método calculaPeso
     *
     * Este método calcula a participação, em porcentagem, desta submeta
     * na soma dos pesos das submetas gravadas da sua meta
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param subMeta (Submeta cuja participação se pretende calcular)
     * @return (Porcentagem do peso da submeta)
     */
    public static double calculaPeso(Context context, SubMeta subMeta) {
        return calculaPeso(context, subMeta, getListaSubmetas(context, subMeta.getId_meta()));
    }

    /**
     * Método calculaPeso
     *
     * Igual ao anterior, mas sobre a lista informada, usada enquanto a meta
     * ainda não foi gravada
     *
     * @param context (Contexto em que este método está sendo chamado)
     * @param subMeta (Submeta cuja participação se pretende calcular)
     * @param subMetas (Lista de submetas da meta)
     * @return (Porcentagem do peso da submeta)
     */
    public static double calculaPeso(Context context, SubMeta subMeta, List<SubMeta> subMetas) {
        int somaPesos = 0;
        for (int i = 0; i < subMetas.size(); i++) {
            somaPesos += subMetas.get(i).getPeso();
        }
        // Floating-point division: when every weight is 0 the result is NaN, which the callers
        // cast or round to 0, instead of throwing.
        return subMeta.getPeso() * 100.0 / somaPesos;
    }
}
